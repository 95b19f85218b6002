/*
 * Login callbacks: a user info bean on success, and separate string callbacks for errors and plain
 * messages.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface LoginView extends MvpView {
    public void showLoginUser(LoginUserInfoBean bean);
    public void showLoginError(String message);
    public void showLoginMessage(String message);
}
