/*
 * Asks the server for version data for the Android platform and hands it back as an AppUpdateBean.
 * It issues a GET with type=ANDROID through a JsonHttpEngine, unwraps the BaseBean envelope, and
 * on code "0" with non-empty data parses the data string a second time into AppUpdateBean. Other
 * codes go to showMessage with the server message, and null or failed replies go to
 * onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.AppUpdateBean;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 功能："APP升级接口"
 */

public class AppUpdateApi {
    private Context mContext;

    /**
     * 初始化Context
     */
    public AppUpdateApi(Context context) {
        mContext = context;
    }

    /**
     * 获取升级信息
     */
    public void checkUpdate(final DataCallback<AppUpdateBean> callback) {
        RequestBuilder.create(mContext)
                .get()
                .addParam("type", "ANDROID")
                .url("https://api.conference.example/v1/app/version")
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            // Logs the whole raw body at error level under the tag "test" before
                            // any parsing.
                            Log.e("test", "app update" + result);
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                // The data field holds a JSON string of its own, so it is parsed
                                // again; nothing is caught here, so a malformed payload throws out
                                // of onResponse and no callback runs.
                                AppUpdateBean updateBean = JSON.parseObject(bean.getData(), AppUpdateBean.class);
                                callback.onDataLoaded(updateBean);
                            } else {
                                callback.showMessage(bean.getMessage());
                            }
                        } else {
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
