/*
 * Three callbacks: one receives a single LivesBean.LiveBean, one the logged-in user's info bean,
 * and one a UserLiveSubscribeBean.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface LiveSubscribeView extends MvpView {
    void showLive(LivesBean.LiveBean liveBean);
    void showLoginUser(LoginUserInfoBean bean);
    public void showSubscribe(UserLiveSubscribeBean bean);
}
