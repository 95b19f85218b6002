/*
 * Fetches the detail record of one meeting and returns it as a VideoDetailBean. A GET on the
 * meeting's path goes through an OkHttpEngine, and the reply is parsed as a BaseBean envelope. On
 * code "0" with non-empty data, the data string is parsed again into VideoDetailBean; other codes
 * go to showMessage with the server's message, and a null body or failed request goes to
 * onNetworkError. ArticleApi.getVideoDetail sends the same request with the same handling.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 获取视频详情数据
 */

public class VideoDetailApi {
    /**
     * Context used by RequestBuilder.create; the constructor parameter shares its name, hence the
     * this. qualifier.
     */
    private Context mContext;
    public VideoDetailApi(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * meetingId is appended to the path as-is, e.g. "42" gives .../social/meeting/42. It must be
     * path-safe, and a null meetingId becomes the text "null".
     */
    public void getVideoDetail(String meetingId, final DataCallback<VideoDetailBean> callback) {
        RequestBuilder.create(mContext)
                .url("https://api.conference.example/v1/social/meeting/" + meetingId)
                .get()
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        // Runs before the null check, so a missing body is logged as "resultnull".
                        Log.e("Test", "result"+  result);
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                if (bean.getData() != null) {
                                    // Not wrapped in a try, so malformed data throws out of
                                    // onResponse and no callback runs.
                                    VideoDetailBean videoBean = JSON.parseObject(bean.getData(), VideoDetailBean.class);
                                    Log.e("Test", "data" + bean.getData());
                                    callback.onDataLoaded(videoBean);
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
