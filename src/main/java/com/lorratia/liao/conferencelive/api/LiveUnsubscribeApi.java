/*
 * Posts to one live session's unsubscribe path and reports the outcome. It sends no parameters
 * beyond the id in the path and uses a JsonHttpEngine. On code "0" with non-empty data, it hands
 * the whole BaseBean envelope to onDataLoaded without parsing the data further; other codes go to
 * showMessage, and null or failed replies go to onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 功能：直播取消订阅
 */

public class LiveUnsubscribeApi {
    private Context mContext;

    public LiveUnsubscribeApi(Context context) {
        mContext = context;
    }

    /**
     * The callback receives the envelope itself, so the caller reads the code, message and data
     * from BaseBean.
     */
    public void unsubscribe(String id, final DataCallback<BaseBean> callback) {

        RequestBuilder.create(mContext)
                .post()
                .url("https://api.conference.example/v1/social/live/" + id + "/unsubscribe")
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            // Success still requires a non-empty data field; a code "0" reply with
                            // empty data is shown as a message instead.
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                try {
                                    callback.onDataLoaded(bean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                callback.showMessage(bean.getMessage());
                            }
                        } else {
                            callback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        callback.onNetworkError();
                    }
                });
    }
}
