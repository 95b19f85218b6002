/*
 * Fetches the best live meetings and hands them to a DataCallback. getBestLives sends a GET
 * through RequestBuilder with an OkHttpEngine and reads the reply as a BaseBean envelope. When the
 * code is "0" it parses the envelope's data string a second time into LivesBean. Every outcome
 * ends in onDataLoaded, showMessage or onNetworkError, and the only state kept between calls is
 * the Context.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * desc：最佳直播会议
 */
public class BestLivesApi {

    /**
     * Passed to RequestBuilder.create on every call. It is held for as long as this object lives.
     */
    private Context mContext;

    public BestLivesApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * Takes no paging or filter arguments, so every call sends the same request and the caller
     * gets the whole LivesBean at once.
     */
    public void getBestLives(final DataCallback<LivesBean> callback) {

         RequestBuilder.create(mContext)
                 .get()
                 .setEngine(new OkHttpEngine())
                 .url("https://api.meetings.example/v1/social/best_live_meetings")
                 .execute(new AuthenticatedCallback() {

                     @Override
                     public void onResponse(String json) {
                         // A null body goes to onNetworkError, the same path as a failed request,
                         // so the caller gets one error signal for both cases.
                         if (json != null) { //请求服务器成功 0表述请求成功
                             BaseBean baseBean = JSON.parseObject(json, BaseBean.class);

                             // This checks data only against null, not emptiness, so code "0" with
                             // an empty data string is handed to JSON.parseObject rather than to showMessage.
                             if (baseBean.getCode().equals("0") && baseBean.getData()!=null) {

                                 // The envelope's data is itself a JSON string, so it is parsed
                                 // again into the typed bean.
                                 LivesBean livesBean = JSON.parseObject(baseBean.getData(), LivesBean.class);

                                 callback.onDataLoaded(livesBean);

                             } else { //请求服务器成功 提示内容不为0的情况

                                 // Any code other than "0", or a null data field, shows the
                                 // server's message text rather than a generic error.
                                 callback.showMessage(baseBean.getMessage());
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
