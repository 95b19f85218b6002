/*
 * Records one view of a live by POSTing to a statistics URL that carries the id in its path. It
 * follows the same envelope rules as the other API classes: code "0" with non-empty data passes
 * the BaseBean itself to onDataLoaded, and any other code goes to showMessage. A null reply or a
 * failed request goes to onNetworkError.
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

public class LiveViewApi {
    private Context mContext;
    public LiveViewApi(Context context){
        this.mContext = context;
    }
    /**
     * The id is concatenated into the path unchanged, for example "7" gives .../live/7/view. The
     * callback receives the raw BaseBean envelope.
     */
    public void recordView(String id, final DataCallback<BaseBean> callback){
        RequestBuilder.create(mContext)
                .post()
                .url("https://api.service.example/v1/statistics/live/"+id+"/view")
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback(){
                    @Override
                    public void onResponse(String response) {
                        if (response != null){
                            BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())){
                                // The catch covers only a fastjson JSONException raised by the
                                // callback; it is printed and nothing else is reported.
                                try {
                                    callback.onDataLoaded(baseBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                callback.showMessage(baseBean.getMessage());
                            }
                        }else {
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
