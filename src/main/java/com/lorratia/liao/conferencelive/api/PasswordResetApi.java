/*
 * Sends a new password for an account, backed by a ticket and checkcode, in a single PUT and
 * reports the server's data string back. The request goes through a JsonHttpEngine, and its reply
 * is unwrapped from a BaseBean envelope. Code "0" with non-empty data reaches onDataLoaded as a
 * raw String, other codes reach showMessage with the server message, and a null body or failed
 * request reaches onNetworkError.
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

public class PasswordResetApi {
    /**
     * Context passed to RequestBuilder.create; set once in the constructor.
     */
    private Context mContext;

    /**
     * 初始化Context
     */
    public PasswordResetApi(Context context) {
        mContext = context;
    }

    /**
     * 重置密码
     */
    public void resetPassword(String account, String password, String ticket, String checkcode, final DataCallback<String> dataCallback) {

        // The password goes through PasswordUtils.encrypt first, as in AccountApi.modifyAccount.
        // account, ticket and checkcode go unchanged.
        RequestBuilder.create(mContext)
                .put()
                .url("https://api.conference.example/v1/account/forget_password")
                .addParam("account", account)
                .addParam("password", PasswordUtils.encrypt(password))
                .addParam("ticket", ticket)
                .addParam("checkcode", checkcode)
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            // Code "0" alone is not enough; empty data is reported through
                            // showMessage.
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                if (bean.getData() != null) {
                                    dataCallback.onDataLoaded(bean.getData());
                                }
                            } else {
                                dataCallback.showMessage(bean.getMessage());
                            }
                        } else {
                            dataCallback.onNetworkError();
                        }
                    }

                    // Transport failures share onNetworkError with null bodies, so the caller
                    // cannot tell them apart.
                    @Override
                    public void onRequestFailed() {
                        dataCallback.onNetworkError();
                    }
                });
    }
}
