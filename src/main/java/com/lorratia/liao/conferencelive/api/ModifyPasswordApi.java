/*
 * Changes a password: modifyPassword sends the old and new passwords in a PUT through
 * JsonHttpEngine. The reply is read as a BaseBean envelope. On code "0" with non-empty data, the
 * raw data string goes to onDataLoaded. Other replies show the server message, and null bodies or
 * failed requests go to onNetworkError.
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
 * desc：修改密码
 */
public class ModifyPasswordApi {

    private Context mContext;

    public ModifyPasswordApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * Both values go through PasswordUtils.encrypt separately, so only the encrypted forms are
     * added as old_password and new_password.
     */
    public void modifyPassword(String oldpasword, String newpassword, final DataCallback<String> callback) {
        RequestBuilder.create(mContext)
                .put()
                .url("https://api.meetings.example/v1/wallet/modify_password")
                .addParam("old_password", PasswordUtils.encrypt(oldpasword))
                .addParam("new_password",PasswordUtils.encrypt(newpassword))
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String resultStr) {
                        if (null != resultStr) {
                            BaseBean baseBean = JSON.parseObject(resultStr, BaseBean.class);
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {

                                // The caller receives data as an unparsed string, matching the
                                // DataCallback<String> type.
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
                        // A transport failure is handled like a null body.
                        callback.onNetworkError();
                    }
                });
    }
}
