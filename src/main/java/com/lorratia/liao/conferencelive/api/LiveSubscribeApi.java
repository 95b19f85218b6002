/*
 * Asks the server for the subscription state of one live session and returns it as a
 * CheckSubscribeBean. A GET on the session's subscribe path goes through a JsonHttpEngine, and the
 * reply is parsed as a BaseBean envelope. On code "0" with non-empty data, the data string is
 * parsed into CheckSubscribeBean; other codes go to showMessage, and null or failed replies go to
 * onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.CheckSubscribeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 功能：直播订阅接口
 */

public class LiveSubscribeApi {

    private Context mContext;

    public LiveSubscribeApi(Context context) {
        mContext = context;
    }

    /**
     * id is concatenated into the path without escaping, so it must already be a valid path
     * segment.
     */
    public void checkSubscribe(String id, final DataCallback<CheckSubscribeBean> callback) {

        RequestBuilder.create(mContext)
                .get()
                .url("https://api.conference.example/v1/social/live/" + id + "/subscribe")
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                try {
                                    CheckSubscribeBean subscribeBean = JSON.parseObject(bean.getData(), CheckSubscribeBean.class);
                                    callback.onDataLoaded(subscribeBean);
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
