/*
 * Calls three user-facing live endpoints: scan-login authorisation, the user's subscribed meetings
 * one page at a time, and one meeting's details. Each is a one-off RequestBuilder call with
 * OkHttpEngine. All three read the reply as a BaseBean envelope. When the code is "0" and data is
 * non-empty, they parse data into the typed bean for onDataLoaded; otherwise they pass the server
 * text to showMessage. getScanAuthUser and getSubscribes send null bodies and failed requests to
 * onNetworkError. getMeeting ignores a null body and shows a toast itself when the request fails.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

public class UserLiveApi {
    /**
     * Used to create every request, and by getMeeting to show its failure toast.
     */
    private Context mContext;

    public UserLiveApi(Context context) {
        mContext=context;
    }


    //扫码授权
    public void getScanAuthUser(final DataCallback<LoginUserInfoBean> callback, String key) {
        // Same request and decoding as ScanAuthApi.getScanAuthUser: POST the key and parse the
        // data into LoginUserInfoBean.
        RequestBuilder.create(mContext)
                .post()
                .url("https://api.meetings.example/v1/account/scan_auth")
                .addParam("key", key)
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String resultStr) {
                        if (null != resultStr) {
                            BaseBean baseBean = JSON.parseObject(resultStr, BaseBean.class);
                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                // data is parsed a second time, from its nested JSON string into
                                // LoginUserInfoBean.
                                LoginUserInfoBean userInfoBean = JSON.parseObject(baseBean.getData(), LoginUserInfoBean.class);
                                callback.onDataLoaded(userInfoBean);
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

    //已订阅的会议
    public void getSubscribes(final DataCallback<UserLiveSubscribeBean> callback, String page, String per_page) {

        // Here the caller sets the page size, sent as a String under per-page. For example, page
        // "2" with per_page "20" asks for the second page of 20.
        RequestBuilder.create(mContext)
                .get()
                .url("https://api.meetings.example/v1/user/live/subscribes")
                .addParam("page", page)
                .addParam("per-page", per_page)
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String json) {

                        if (null != json) {
                            BaseBean baseBean = JSON.parseObject(json, BaseBean.class);

                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                // The nested data string is parsed into UserLiveSubscribeBean.
                                UserLiveSubscribeBean bean = JSON.parseObject(baseBean.getData(), UserLiveSubscribeBean.class);
                                callback.onDataLoaded(bean);

                            } else {
                                callback.showMessage(baseBean.getMessage());
                            }
                        } else {
                            // A null body is reported as a network error, the same as a failed
                            // request.
                            callback.onNetworkError();
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        callback.onNetworkError();
                    }
                });
    }

    //会议详情
    public void getMeeting(final DataCallback<LivesBean.LiveBean> callback, String meetingId) {
        // Uses the same meeting path as MeetingApi.getVideoDetail, but parses data into the nested
        // LivesBean.LiveBean type.
        RequestBuilder.create(mContext)
                .get()
                .url("https://api.meetings.example/v1/social/meeting/"+meetingId)
                .setEngine(new OkHttpEngine())
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String json) {

                        // There is no else branch, so a null body calls no callback method and
                        // shows nothing.
                        if (null != json) {

                            BaseBean baseBean = JSON.parseObject(json, BaseBean.class);

                            if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                LivesBean.LiveBean bean = JSON.parseObject(baseBean.getData(), LivesBean.LiveBean.class);
                                callback.onDataLoaded(bean);
                            } else {
                                // A non-"0" code, or empty data, shows the server message through
                                // the callback.
                                callback.showMessage(baseBean.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onRequestFailed() {
                        // The method itself shows a short toast with R.string.net_error_hint using
                        // mContext. The callback's onNetworkError is never called, so the caller
                        // sees the failure only through that toast.
                        Toast.makeText(mContext,R.string.net_error_hint,Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
