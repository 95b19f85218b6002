/*
 * Sends two account-changing PUT requests and turns each reply into calls on a DataCallback. Both
 * methods build the request with RequestBuilder from the stored Context, send it through a
 * JsonHttpEngine, and parse the reply as a BaseBean envelope. Code "0" with non-empty data
 * delivers the data string through onDataLoaded, any other code passes the server message to
 * showMessage, and a null body or failed request goes to onNetworkError. Only modifyAccount sends
 * a password, and only in the form PasswordUtils.encrypt returns.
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
 * 功能："APP帐号操作接口"
 */

public class AccountApi {
    /**
     * Context handed to RequestBuilder.create on every call; it is set once in the constructor and
     * kept for the life of this object.
     */
    private Context mContext;


    public AccountApi(Context context) {
        mContext = context;
    }


    /**
     * 更改账号
     */
    public void modifyAccount(String account, String password, String ticket, String checkcode, final DataCallback<String> dataCallback) {

        // The plain password never reaches the request; only the output of PasswordUtils.encrypt
        // is added, next to the account, ticket and checkcode sent as given.
        RequestBuilder.create(mContext)
                .put()
                .url("https://api.conference.example/v1/account/modify_account")
                .addParam("account", account)
                .addParam("password", PasswordUtils.encrypt(password))
                .addParam("ticket", ticket)
                .addParam("checkcode", checkcode)
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        // A null body is handled the same way as a transport failure.
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            // Success needs both code "0" and a non-empty data field, so a reply
                            // such as code "0" with data "" goes to showMessage instead of
                            // onDataLoaded.
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                if (bean.getData() != null) {
                                    // The raw data string is delivered unparsed, because the
                                    // callback is typed to String.
                                    dataCallback.onDataLoaded(bean.getData());
                                }
                            } else {
                                dataCallback.showMessage(bean.getMessage());
                            }
                        } else {
                            dataCallback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        // Transport failures and null bodies reach the caller through the same
                        // onNetworkError call, so the caller cannot tell them apart.
                        dataCallback.onNetworkError();
                    }
                });
    }

    /**
     * 帐号找回
     */
    public void forgetAccount(String account, String ticket, String checkcode, String tokenticket, String tokencheckcode, final DataCallback<String> dataCallback) {
        // Handles the reply exactly like modifyAccount but sends no password; it carries two
        // ticket and checkcode pairs, the second under token_ticket and token_checkcode.
        RequestBuilder.create(mContext)
                .put()
                .url("https://api.conference.example/v1/account/forget_account")
                .addParam("account", account)
                .addParam("ticket", ticket)
                .addParam("checkcode", checkcode)
                .addParam("token_ticket", tokenticket)
                .addParam("token_checkcode", tokencheckcode)
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            // Code "0" with empty data is routed to showMessage, not treated as
                            // success.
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

                    @Override
                    public void onRequestFailed() {
                        dataCallback.onNetworkError();
                    }
                });
    }
}
