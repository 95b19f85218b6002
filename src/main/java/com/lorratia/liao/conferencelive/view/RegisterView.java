/*
 * Two callbacks: showRegister gets the RegisterBean result, and showUserData gets a UserDataInfo
 * bean, the same type UserInfoView uses.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.RegisterBean;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface RegisterView extends MvpView {
    public void showRegister(RegisterBean registerBean);
    public void showUserData(UserDataInfo bean);
}
