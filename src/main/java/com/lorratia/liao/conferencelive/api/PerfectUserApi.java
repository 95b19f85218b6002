/*
 * Completes a user's profile: perfectUser sends avatar, nickname, job and company in a PUT through
 * JsonHttpEngine. The reply is read as a BaseBean envelope. On code "0" with non-empty data, the
 * data string is parsed into PerfectUserBean and passed to onDataLoaded. Other replies show the
 * server message, and null bodies or failed requests go to onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.JsonHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.PerfectUserBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * desc：完善用户信息
 */
public class PerfectUserApi {

    private Context mContext;

    public PerfectUserApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * Each argument is added unchanged under its own key (avatar, nickname, job, company), with no
     * checks in this method.
     */
    public void perfectUser(String userAvatar, String nickName, String job,  String company,final DataCallback<PerfectUserBean> callback) {

        RequestBuilder.create(mContext)
                .put()
                .setEngine(new JsonHttpEngine())
                .url("https://api.meetings.example/v1/account/perfect_user")
                .addParam("avatar",userAvatar)
                .addParam("nickname",nickName)
                .addParam("job",job)
                .addParam("company",company)
                .execute(new AuthenticatedCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (null != result) {
                            BaseBean bean= JSON.parseObject(result,BaseBean.class);

                            // Both conditions must hold. For example, code "0" with an empty data
                            // string shows the server message rather than being parsed.
                            if(bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {

                                if (bean.getData() != null) {

                                    // data carries a nested JSON string that is parsed a second
                                    // time into PerfectUserBean.
                                    PerfectUserBean userBean = JSON.parseObject(bean.getData(), PerfectUserBean.class);

                                    callback.onDataLoaded(userBean);
                                }
                            } else {
                                // A non-"0" code, or empty data, shows the server's message text.
                                callback.showMessage(bean.getMessage());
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
