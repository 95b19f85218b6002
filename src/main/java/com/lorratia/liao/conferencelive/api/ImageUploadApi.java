/*
 * Uploads one image file with a type label and returns the server's description of the stored file
 * as a CommitFileBean. It posts the type string and the File as media through an OkHttpEngine,
 * unwraps the BaseBean envelope, and on code "0" with non-empty data parses the data string into
 * CommitFileBean. Other codes go to showMessage with the server message, and null or failed
 * replies go to onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.CommitFileBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

import java.io.File;

/**
 * 功能： 图片上传
 */

public class ImageUploadApi {
    private Context mContext;

    public ImageUploadApi(Context context) {
        mContext = context;
    }

    /**
     * 上传图片
     */
    public void uploadImage(String type, File image, final DataCallback<CommitFileBean> callback) {
        // The File object itself is passed to addParam; how it is encoded into the POST body is
        // left to the builder and engine.
        RequestBuilder.create(mContext)
                .url("https://api.conference.example/v1/media/upload_image")
                .post()
                .addParam("type", type)
                .addParam("media", image)
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                if (bean.getData() != null) {
                                    // Any exception from the parse or from onDataLoaded itself is
                                    // caught and discarded, so after such a failure the caller is
                                    // told nothing.
                                    try {
                                        CommitFileBean fileBean = JSON.parseObject(bean.getData(), CommitFileBean.class);
                                        callback.onDataLoaded(fileBean);
                                    } catch (Exception e) {
                                    }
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
                        callback.onNetworkError();
                    }
                });
    }
}
