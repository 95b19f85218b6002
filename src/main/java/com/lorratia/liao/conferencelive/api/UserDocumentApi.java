/*
 * Manages the current user's live documents: getUserLiveDocuments fetches one page of them and
 * removeDocuments deletes a set by id. Both build a RequestBuilder call with OkHttpEngine and read
 * the reply as a BaseBean envelope, where code "0" with non-empty data means success. Failures
 * show the server message through showMessage. Null bodies and failed requests go to
 * onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.MineDatabaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * desc：用户文档接口类
 */
public class UserDocumentApi {
    /**
     * Set once in the constructor and used by both methods to create requests.
     */
    private Context mContext;

    public UserDocumentApi(Context context) {
        mContext=context;
    }

    //获取所有的文档
    public void getUserLiveDocuments (final DataCallback<MineDatabaseBean> callback, String page) {

        // page is sent as the caller passes it, with per-page fixed at 10, so the caller
        // increments page to load more.
        RequestBuilder.create(mContext)
                .get()
                .url("https://api.meetings.example/v1/user/live/documents")
                .addParam("page",page)
                .addParam("per-page",10)
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String json) {
                        if (null != json) {
                            BaseBean baseBean = JSON.parseObject(json, BaseBean.class);

                            // An envelope such as {"code":"0","data":""} fails this test and goes
                            // to showMessage.
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                // data is a nested JSON string that is parsed a second time into
                                // MineDatabaseBean.
                                MineDatabaseBean mineBean = JSON.parseObject(baseBean.getData(), MineDatabaseBean.class);

                                callback.onDataLoaded(mineBean);

                            } else {
                                callback.showMessage(baseBean.getMessage());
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

    /**
     * ids goes out as one parameter, in whatever form the caller built it. The reply comes back as
     * the whole BaseBean envelope.
     */
    public void removeDocuments (final DataCallback<BaseBean> callback, String ids) {
        RequestBuilder.create(mContext)
                .post()
                .url("https://api.meetings.example/v1/user/live/document/remove")
                .addParam("ids",ids)
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String json) {
                        if (null != json) {
                            // Logs the raw body under an empty tag before it is decoded.
                            Log.e("",json.toString());
                            BaseBean baseBean = JSON.parseObject(json, BaseBean.class);
                            // Success needs non-empty data, although only the envelope itself is
                            // passed on.
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                callback.onDataLoaded(baseBean);

                            } else {
                                callback.showMessage(baseBean.getMessage());
                            }

                        } else {
                            callback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        // A failed request is reported the same way as a null body.
                        callback.onNetworkError();
                    }
                });

    }
}
