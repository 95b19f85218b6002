/*
 * Logs a user in with account and password in a POST through JsonHttpEngine. On success it builds
 * a RegisterBean that carries only the access token. The reply is read as a BaseBean envelope.
 * Code "0" with non-empty data is success; code "1004" is reported with a fixed message string;
 * any other code forwards the server's message. Null bodies and failed requests both go to
 * onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.RegisterBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;
import com.lorratia.liao.conferencelive.utils.PasswordUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc：登陆页面Api
 */
public class LoginApi {

    private Context mContext;

    public LoginApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * The password is passed through PasswordUtils.encrypt before it is added, while account is
     * sent as given.
     */
    public void login(String account, String password, final DataCallback<RegisterBean> callback) {

        RequestBuilder.create(mContext)
                .post()
                .url("https://api.meetings.example/v1/account/login")
                .addParam("account", account)
                .addParam("password", PasswordUtils.encrypt(password))
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String json) {

                        if (json != null) {

                            BaseBean baseBean = JSON.parseObject(json, BaseBean.class);

                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {

                                try {
                                    // data is read as a JSON object here rather than through
                                    // JSON.parseObject, and only the "access-token" key is copied; getString
                                    // throws JSONException if that key is missing.
                                    JSONObject data = new JSONObject(baseBean.getData());
                                    // A new RegisterBean is built by hand rather than parsed, so
                                    // every field except the token keeps its default value.
                                    RegisterBean registerBean = new RegisterBean();
                                    registerBean.setToken(data.getString("access-token"));
                                    callback.onDataLoaded(registerBean);
                                } catch (JSONException e) {
                                    // On a JSONException the stack trace is printed and no
                                    // callback method runs, so the caller gets no signal for this
                                    // case.
                                    e.printStackTrace();
                                }
                            } else if (baseBean.getCode().equals("1004")) {
                                callback.showMessage("1001");
                            } else {
                                // Every other failure code forwards the server's own message text.
                                callback.showMessage(baseBean.getMessage());
                            }
                        } else {
                            callback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        // A transport failure is reported the same way as a null body.
                        callback.onNetworkError();
                    }
                });
    }
}
