/*
 * Resets a password: forgetPassword sends the new password, a ticket and a check code in a PUT
 * through a JsonHttpEngine. The reply is read as a BaseBean envelope. On code "0" with non-empty
 * data, the raw data string is passed to onDataLoaded. Other replies show the server message, and
 * null bodies or failed requests go to onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;
import com.lorratia.liao.conferencelive.utils.PasswordUtils;

/**
 * desc：忘记密码
 */
public class ForgetPasswordApi {

    private Context mContext;

    public ForgetPasswordApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * Only the output of PasswordUtils.encrypt is added as the password parameter; ticket and
     * checkcode go through unchanged.
     */
    public void forgetPassword(String password, String ticket, String checkcode, final DataCallback<String> callback) {
        RequestBuilder.create(mContext)
                .put()
                .url("https://api.meetings.example/v1/wallet/forget_password")
                .addParam("password",PasswordUtils.encrypt(password))
                .addParam("ticket",ticket)
                .addParam("checkcode",checkcode)
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String resultStr) {
                        if (null != resultStr) {
                            BaseBean baseBean = JSON.parseObject(resultStr, BaseBean.class);
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {

                               // data is passed on as a plain string without further parsing,
                               // which is why the callback is typed DataCallback<String>.
                               callback.onDataLoaded(baseBean.getData());
                            } else {
                                callback.showMessage(baseBean.getMessage());
                            }
                        } else {
                            callback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        // A transport failure takes the same route as a null body.
                        callback.onNetworkError();
                    }
                });
    }
}
