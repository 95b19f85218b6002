/*
 * Fetches article lists for a replayed meeting or a live session, and the detail of one meeting,
 * each as a typed bean delivered through a DataCallback. Every method builds a GET with
 * RequestBuilder, parses the reply into a BaseBean envelope, and on code "0" with non-empty data
 * parses the data string again into the target bean. The two list methods use JsonHttpEngine and
 * add the optional offset only when it is non-null, while getVideoDetail uses OkHttpEngine.
 * Non-zero codes go to showMessage, and null or failed replies go to onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.GetArticlesBeanNew;
import com.lorratia.liao.conferencelive.bean.GetRepalyArticalsBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * 功能：文章数据获取
 */

public class ArticleApi {

    /**
     * Context passed to RequestBuilder.create on each call.
     */
    private Context mContext;

    public ArticleApi(Context context) {
        mContext = context;
    }

    /**
     * id becomes a path segment; page and part are always added, while offset is added only when
     * non-null, so passing null leaves the parameter out of the request.
     */
    public void getReplayArticles(String id, String page, String part, String offset, final DataCallback<GetRepalyArticalsBean> dataCallback) {

        RequestBuilder builder = RequestBuilder.create(mContext)
                .get()
                .url("https://api.conference.example/v1/social/meeting/" + id + "/articles")
                .addParam("part", part)
                .addParam("page", page);
        // The builder is held in a variable so this optional parameter can be added between
        // creation and execution.
        if (offset != null) {
            builder.addParam("offset", offset);
        }

        builder.setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);

                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                try {
                                    GetRepalyArticalsBean replayBean = JSON.parseObject(bean.getData(), GetRepalyArticalsBean.class);
                                    replayBean.getArticles().toString();
                                    Log.e("回放新的图文result", result);
                                    dataCallback.onDataLoaded(replayBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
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

    /**
     * 直播文章数据
     */
    public void getLiveArticles(String id, String action, String part, String offset, final DataCallback<GetArticlesBeanNew> callback) {

        // Same shape as getReplayArticles, but it sends action instead of page and targets the
        // live path rather than the meeting path.
        RequestBuilder builder = RequestBuilder.create(mContext)
                .get()
                .url("https://api.conference.example/v1/social/live/" + id + "/articles")
                .addParam("part", part)
                .addParam("action", action);
        if (offset != null) {
            builder.addParam("offset", offset);
        }

        builder.setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            // Logs the raw body under the tag "result" before the code check.
                            Log.e("result", result);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                try {
                                    GetArticlesBeanNew articlesBean = JSON.parseObject(bean.getData(), GetArticlesBeanNew.class);
                                    callback.onDataLoaded(articlesBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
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

    /**
     * Unlike the list methods, this uses OkHttpEngine and sets the URL before choosing GET; its
     * reply handling matches VideoDetailApi.getVideoDetail.
     */
    public void getVideoDetail(String id, final DataCallback<VideoDetailBean> callback) {
        RequestBuilder.create(mContext)
                .url("https://api.conference.example/v1/social/meeting/" + id)
                .get()
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        // Runs before the null check, so a missing body is logged as "resultnull".
                        Log.e("Test", "result" + result);
                        if (result != null) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);
                            if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                if (bean.getData() != null) {
                                    // No catch surrounds this parse, so a malformed data string
                                    // throws out of onResponse instead of reaching a callback.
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
