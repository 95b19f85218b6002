/*
 * Asks the server whether an account exists for a phone number and returns the answer as a
 * CheckPhoneIsexistBeen. A GET carrying the number goes through a JsonHttpEngine, and on code "0"
 * with non-empty data the data string is parsed into the bean. Unlike the other API classes, a
 * failed parse here is reported as a network error, and a non-zero code sends the fixed string
 * "4004" to showMessage instead of the server's message.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.CheckPhoneIsexistBeen;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 功能：检验手机号是否存在
 */

public class PhoneExistApi {
    private Context mContext;

    public PhoneExistApi(Context context) {
        mContext = context;
    }

    /**
     * The phone number is sent under the parameter name account, not phone.
     */
    public void checkPhoneExists(String phone, final DataCallback<CheckPhoneIsexistBeen> dataCallback) {
        RequestBuilder.create(mContext)
                .get()
                .url("https://api.conference.example/v1/account/exist")
                .addParam("account", phone)
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                // A JSONException raised inside this block is reported to the caller as a
                                // network error.
                                try {
                                    CheckPhoneIsexistBeen been = JSON.parseObject(bean.getData(), CheckPhoneIsexistBeen.class);
                                    dataCallback.onDataLoaded(been);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dataCallback.onNetworkError();
                                }
                            } else {
                                // The server's message is ignored here; callers receive the same
                                // code string for every non-zero reply.
                                dataCallback.showMessage("4004");
                            }
                        } else {
                            dataCallback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        // Transport failure, a null body and a parse failure all end in
                        // onNetworkError.
                        dataCallback.onNetworkError();
                    }
                });
    }
}
