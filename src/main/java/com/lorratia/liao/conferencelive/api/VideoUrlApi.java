/*
 * Fetches the data behind one meeting's live path as a VideoUrlBean. A GET is sent through an
 * OkHttpEngine, and the reply is parsed as a BaseBean envelope. On code "0" with non-empty data,
 * the data string is parsed into VideoUrlBean; other codes reach showMessage with the server
 * message, and a null body or failed request reaches onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 获取会议视频Url
 */

public class VideoUrlApi {
    /**
     * Held for RequestBuilder.create; set once in the constructor.
     */
    private Context mContext;

    public VideoUrlApi(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The callback comes first here, unlike VideoDetailApi. meetingId builds the path, e.g. "42"
     * gives .../social/meeting/42/live.
     */
    public void getVideoUrl(final DataCallback<VideoUrlBean> callback, String meetingId) {
        RequestBuilder.create(mContext)
                .url("https://api.conference.example/v1/social/meeting/" + meetingId + "/live")
                .get()
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        // Logs the raw body under the tag "test" before the null check, so a
                        // missing body is logged as "resultnull".
                        Log.e("test", "result" + result);
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                if (bean.getData() != null) {
                                    // No catch surrounds this parse, so a malformed payload throws
                                    // out of onResponse and the callback is never called.
                                    VideoUrlBean videoUrlBean = JSON.parseObject(bean.getData(), VideoUrlBean.class);
                                    callback.onDataLoaded(videoUrlBean);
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
