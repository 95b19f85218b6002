/*
 * Loads the current user's data as a UserDataInfo. The request is built with only a URL and a
 * JsonHttpEngine, and the reply is parsed as a BaseBean envelope. On code "0" with non-empty data,
 * the data string is parsed again into UserDataInfo; other codes go to showMessage, and null or
 * failed replies go to onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 功能：个人中心数据
 */

public class UserInfoApi {
    private Context mContext;

    public UserInfoApi(Context context) {
        mContext = context;
    }

    public void getUserInfo(final DataCallback<UserDataInfo> dataCallback) {
        // No HTTP method is chosen and no parameters are added, so the request uses whatever
        // method RequestBuilder defaults to.
        RequestBuilder.create(mContext)
                .url("https://api.conference.example/v1/account/current_user")
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                if (bean.getData() != null) {
                                    // Parse errors are not caught, so malformed data throws out of
                                    // onResponse and no callback is called.
                                    UserDataInfo info = JSON.parseObject(bean.getData(), UserDataInfo.class);
                                    dataCallback.onDataLoaded(info);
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
