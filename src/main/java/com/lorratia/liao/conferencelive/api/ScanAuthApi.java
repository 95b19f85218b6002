/*
 * Authorises a scan login: getScanAuthUser POSTs the given key through OkHttpEngine and reads the
 * reply as a BaseBean envelope. On code "0" with non-empty data, the data is parsed into
 * LoginUserInfoBean. Other codes show the server message, and null bodies or failed requests go to
 * onNetworkError. UserLiveApi.getScanAuthUser sends the same request and decodes it the same way.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * desc：扫码登陆授权
 */
public class ScanAuthApi {

    private Context mContext;

    public ScanAuthApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * key is the single parameter in the POST and is sent as given. The callback comes first in
     * the argument list.
     */
    public void getScanAuthUser(final DataCallback<LoginUserInfoBean> callback, String key) {
        RequestBuilder.create(mContext)
                .post()
                .url("https://api.meetings.example/v1/account/scan_auth")
                .addParam("key", key)
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String resultStr) {
                        if (null != resultStr) {
                            BaseBean baseBean = JSON.parseObject(resultStr, BaseBean.class);
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                // The nested data string is parsed a second time into
                                // LoginUserInfoBean.
                                LoginUserInfoBean userInfoBean = JSON.parseObject(baseBean.getData(), LoginUserInfoBean.class);
                                callback.onDataLoaded(userInfoBean);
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
