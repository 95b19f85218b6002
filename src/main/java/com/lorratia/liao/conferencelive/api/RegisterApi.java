/*
 * Registers an account by POSTing the account, an encrypted password, a ticket and a check code.
 * From the success reply it keeps only the "access-token" value, wrapped in a RegisterBean. The
 * envelope is read with fastjson and its data with org.json. Code "1005" gets its own branch that
 * passes a fixed string to showMessage. Other failure codes pass the server message, and a null
 * reply or failed request becomes onNetworkError.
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

public class RegisterApi {
    private Context mContext;
    public RegisterApi(Context context) {
        this.mContext = context;
    }

    public void register(String account, String pwd, String ticket, String checkCode, final DataCallback<RegisterBean> callback) {
        RequestBuilder.create(mContext)
                .post()
                .url("https://api.service.example/v1/account/register")
                .addParam("account", account)
                .addParam("password", PasswordUtils.encrypt(pwd))
                .addParam("ticket", ticket)
                .addParam("checkcode", checkCode)
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null){
                            BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())){
                                try {
                                    // The data string is read with org.json. getString throws
                                    // JSONException when "access-token" is absent; that exception
                                    // is caught below and only printed, so the callback then
                                    // receives nothing.
                                    JSONObject json = new JSONObject(baseBean.getData());
                                    RegisterBean bean = new RegisterBean();
                                    bean.setToken(json.getString("access-token"));
                                    callback.onDataLoaded(bean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else if(baseBean.getCode().equals("1005")){
                                callback.showMessage("1001");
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
