/*
 * Records a view of a live and only logs the outcome under the tag "test", with no view or user
 * feedback. Each of the three callback outcomes writes its own fixed message at error level. The
 * class does not extend BasePresenter, so it has no loading indicator and no attached view.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;
import android.util.Log;

import com.lorratia.liao.conferencelive.api.LiveViewApi;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;

public class LiveViewPresenter {
    private LiveViewApi liveViewApi;

    public LiveViewPresenter(Context context){
        liveViewApi = new LiveViewApi(context);
    }

    /**
     * Fire-and-forget: nothing is returned and no caller is notified, whatever the outcome.
     */
    public void recordView(String id) {
        liveViewApi.recordView(id,new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // The cast matches LiveViewApi, which passes its BaseBean envelope on success; the
                // bean itself is not read.
                handleResult((BaseBean) result);
            }

            public void handleResult(BaseBean liveViewBean){
                Log.e("test","统计成功");
            }

            @Override
            public void showMessage(String message) {
                Log.e("test","统计失败");
            }

            @Override
            public void onNetworkError() {
                Log.e("test","网络错误");
            }
        });
    }
}
