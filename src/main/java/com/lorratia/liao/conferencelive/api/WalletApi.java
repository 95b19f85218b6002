/*
 * Reads the current user's wallet: getCurrentWallet sends a GET through JsonHttpEngine and reads
 * the reply as a BaseBean envelope. On code "0" with non-empty data, it parses the data into
 * PurseBean and passes it to onDataLoaded. Other replies show the server message, and null bodies
 * or failed requests go to onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.PurseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * desc：钱包
 */
public class WalletApi {

    private Context mContext;

    public WalletApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * Sends no parameters, so every call requests the same resource.
     */
    public void getCurrentWallet(final DataCallback<PurseBean> callback) {
        RequestBuilder.create(mContext)
                .get()
                .url("https://api.meetings.example/v1/account/current_wallet")
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (null != result) {
                            BaseBean bean= JSON.parseObject(result,BaseBean.class);

                            // Code "0" with an empty data string counts as a failure and shows the
                            // server message.
                            if(bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {

                                if (bean.getData() != null) {

                                    // data is a nested JSON string, parsed a second time into
                                    // PurseBean.
                                    PurseBean purseBean = JSON.parseObject(bean.getData(), PurseBean.class);

                                    callback.onDataLoaded(purseBean);
                                }
                            } else {
                                callback.showMessage(bean.getMessage());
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
