/*
 * Confirms a scan-to-authorize request by POSTing the given key. On success it passes the
 * envelope's raw data string straight to the callback without decoding it. This is the only API
 * here that uses OkHttpEngine rather than JsonHttpEngine for the request. The reply routing
 * matches the others: code "0" with data succeeds, other codes show the message, and a null reply
 * or failure is a network error.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

public class ScanAuthApi2 {
    private Context mContext;

    public ScanAuthApi2(Context context) {
        this.mContext = context;
    }

    /**
     * The callback comes first and the key last, the reverse of the other API methods' order.
     */
    public void confirmScanAuth(final DataCallback<String> callback, String key) {
        RequestBuilder.create(mContext)
                .post()
                .addParam("key",key)
                .url("https://api.service.example/v1/account/scan_auth_confirm")
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                            // A reply succeeds only with code "0" and a non-empty data string; the
                            // string is then delivered unchanged.
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                if(baseBean.getData()!=null){
                                    callback.onDataLoaded(baseBean.getData());
                                }
                            } else {
                                callback.showMessage(baseBean.getMessage());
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
