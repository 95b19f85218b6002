/*
 * Sends a ticket, check code and mobile as GET query parameters to the same check_code path that
 * CheckCodeApi POSTs to. On success the envelope's data string is decoded into a PhoneVerifyBean.
 * Routing follows the same envelope rules: code "0" with non-empty data succeeds, any other reply
 * shows the server message, and a null reply or failed request is a network error.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.PhoneVerifyBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

public class PhoneVerifyApi{
    private Context mContext;
    public PhoneVerifyApi(Context context){
        this.mContext = context;
    }
    /**
     * The three values are added as query parameters in the order ticket, checkcode, mobile,
     * without any local checks.
     */
    public void verifyPhone(String ticket,String checkcode,String mobile,final DataCallback<PhoneVerifyBean> callback){
        RequestBuilder.create(mContext)
                .get()
                .url("https://api.service.example/v1/account/check_code")
                .addParam("ticket", ticket)
                .addParam("checkcode", checkcode)
                .addParam("mobile",mobile)
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null){
                            BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                            // Once this condition holds, the data is known to be non-null and
                            // non-empty, so it is parsed directly with no extra null check.
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())){
                                PhoneVerifyBean bean = JSON.parseObject(baseBean.getData(), PhoneVerifyBean.class);
                                callback.onDataLoaded(bean);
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
