/*
 * Sends a mobile number to the check-code endpoint and turns the JSON reply into a CheckCodeBean
 * for a DataCallback. The reply is parsed in two passes with fastjson: first into a BaseBean
 * envelope, then, on success, its data string into the bean. A null reply and a failed request
 * both end in onNetworkError. Any other reply that fails the success test goes to showMessage with
 * the envelope's message.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

public class CheckCodeApi {
    /**
     * Held for the object's lifetime and handed to RequestBuilder.create on every request.
     */
    private Context mContext;

    public CheckCodeApi(Context context) {
        this.mContext = context;
    }

    /**
     * The mobile goes as a POST parameter. Exactly one of the callback's three methods runs per
     * reply, except when the data check below skips them all.
     */
    public void requestCheckCode(String mobile, final DataCallback<CheckCodeBean> callback) {
        RequestBuilder.create(mContext)
                .post()
                .addParam("mobile",mobile)
                .url("https://api.service.example/v1/account/check_code")
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String response) {
                        // A null response body is reported the same way as a transport failure,
                        // not as a server message.
                        if (response != null){
                            BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                            // Success needs the code to be exactly "0" and a non-empty data
                            // string. Code "0" with empty data still falls to showMessage, and so
                            // does any other code, such as "1".
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())){
                                if(baseBean.getData()!=null){
                                    // The data field holds a JSON document as a string, so it is
                                    // parsed a second time into the target bean.
                                    CheckCodeBean bean = JSON.parseObject(baseBean.getData(),CheckCodeBean.class);
                                    callback.onDataLoaded(bean);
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
