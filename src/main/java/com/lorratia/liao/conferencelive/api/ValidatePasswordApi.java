/*
 * Checks a phone number and password pair: validatePassword sends both in a GET through
 * JsonHttpEngine. On code "0" with non-empty data, it parses the data into PhoneVerifyBean and
 * passes only that bean's is_validated flag to the caller. Other codes show the server message,
 * and null bodies or failed requests go to onNetworkError.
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
import com.lorratia.liao.conferencelive.utils.PasswordUtils;

/**
 * desc：验证密码
 */
public class ValidatePasswordApi {

    private Context mContext;

    public ValidatePasswordApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * The phone number goes under "mobile". The password is added only after
     * PasswordUtils.encrypt, and both travel as query parameters of a GET.
     */
    public void validatePassword(String phone, String password, final DataCallback<Boolean> callback) {

        RequestBuilder.create(mContext)
                .get()
                .url("https://api.meetings.example/v1/account/validate_password")
                .addParam("mobile",phone)
                .addParam("password",PasswordUtils.encrypt(password))
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String resultStr) {
                        if (null != resultStr) {
                            BaseBean baseBean = JSON.parseObject(resultStr, BaseBean.class);
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                // The nested data string is parsed into PhoneVerifyBean just to
                                // read its flag.
                                PhoneVerifyBean verifyBean = JSON.parseObject(baseBean.getData(), PhoneVerifyBean.class);
                                // A negative check comes back as onDataLoaded(false), not through
                                // showMessage, so the caller must test the Boolean it receives.
                                callback.onDataLoaded(verifyBean.is_validated());
                            } else {
                                callback.showMessage(baseBean.getMessage());
                            }
                        } else {
                            callback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        // A failed request gets the same handling as a null body.
                        callback.onNetworkError();
                    }
                });
    }
}
