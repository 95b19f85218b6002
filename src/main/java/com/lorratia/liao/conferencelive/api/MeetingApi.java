/*
 * Loads meeting content. getPhotos fetches one page of a meeting's photos through JsonHttpEngine,
 * and getVideoDetail fetches one meeting's video detail through OkHttpEngine. Both read the reply
 * as a BaseBean envelope and parse its data string a second time into the typed bean passed to
 * onDataLoaded. Code "0" with non-empty data is success; otherwise the server message goes to
 * showMessage. Null bodies and failed requests go to onNetworkError. Ids and responses are written
 * to the Android log with Log.e along the way.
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
import com.lorratia.liao.conferencelive.bean.PictureListBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * desc：会议接口
 */
public class MeetingApi {
    /**
     * Passed to RequestBuilder.create by both methods.
     */
    private Context mContext;

    public MeetingApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * page is sent under the query key "part". meetingId is spliced into the path; for example
     * "12" gives .../meeting/12/photos.
     */
    public void getPhotos (String meetingId, String page, final DataCallback<PictureListBean> callback) {

        Log.e("test","id"+meetingId);

        RequestBuilder.create(mContext)
                .url("https://api.meetings.example/v1/social/meeting/"+meetingId+"/photos")
                .addParam("part",page)
                .get()
                .setEngine(new JsonHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        // Logs the raw body before the null check, so a null reply shows up as
                        // "resultnull".
                        Log.e("testlmy","result"+result);
                        if (null != result) {
                            BaseBean bean = JSON.parseObject(result, BaseBean.class);

                            if(bean.getCode().equals("0") &&!TextUtils.isEmpty(bean.getData())) {
                                // The catch is for fastjson's JSONException (imported from
                                // com.alibaba.fastjson). If data fails to parse, the stack trace
                                // is printed and no callback method is called.
                                try {
                                    PictureListBean listBean= JSON.parseObject(bean.getData(), PictureListBean.class);

                                    callback.onDataLoaded(listBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any code other than "0", or empty data, shows the server
                                // message.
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

    //获取视频直播详情
    public void getVideoDetail(String meetingId, final DataCallback<VideoDetailBean> callback) {

        // Uses the same meeting path as UserLiveApi.getMeeting, but parses the data into
        // VideoDetailBean instead.
        RequestBuilder.create(mContext)
                .url("https://api.meetings.example/v1/social/meeting/"+meetingId)
                .get()
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String json) {

                        Log.e("Test","result"+json);

                        if (json != null){

                            BaseBean baseBean = JSON.parseObject(json, BaseBean.class);

                            if(baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {

                                if(baseBean.getData() != null){

                                    // Parses data a second time, then logs the raw data string
                                    // before handing the bean to the caller.
                                    VideoDetailBean bean = JSON.parseObject(baseBean.getData(),VideoDetailBean.class);
                                    Log.e("Test","data"+baseBean.getData());
                                    callback.onDataLoaded(bean);
                                }

                            } else { //请求服务器成功 提示内容不为0的情况

                                // A reply with a non-"0" code, or with empty data, ends up here.
                                callback.showMessage(baseBean.getMessage());
                            }


                        } else {

                            callback.onNetworkError();

                        }
                    }

                    @Override
                    public void onRequestFailed() {

                        // A failed request takes the same route as a null body.
                        callback.onNetworkError();
                    }
                });
    }
}
