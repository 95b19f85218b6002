/*
 * Handles username and password login through LoginApi and a later user-data fetch through
 * UserInfoApi, reporting both to a RegisterView via getView(). login shows the loading indicator,
 * and its failure paths hide it. On success, login leaves the indicator up and only the
 * loadUserInfo callbacks hide it, so the two calls are meant to run in that order. loadUserInfo
 * replaces any server message with a fixed login-failure text.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.LoginApi;
import com.lorratia.liao.conferencelive.api.UserInfoApi;
import com.lorratia.liao.conferencelive.bean.RegisterBean;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.RegisterView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * Logs in through LoginApi.login and loads user data through UserInfoApi. Both report to
 * RegisterView.
 */
public class RegisterPresenter2 extends BasePresenter<RegisterView> {

    private Context mContext;
    private LoginApi loginApi;
    private UserInfoApi userDataModel;

    public RegisterPresenter2(Context mContext) {
        this.mContext = mContext;
        loginApi = new LoginApi(mContext);
        userDataModel = new UserInfoApi(mContext);
    }

    /**
     * showLoading is called before the null check, so a null api would leave the indicator shown.
     */
    public void login(String userName, String password) {
        showLoading(mContext);
        if (loginApi == null) return;
        loginApi.login(userName, password, new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleRegister((RegisterBean) data);
            }

            @Override
            public void showMessage(String msg) {
                hideLoading();
                if (getView() != null) {
                    getView().showMessage(msg);
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }

            // Unlike the failure paths, success does not call hideLoading; in this class only
            // loadUserInfo's handlers or a failure hide it afterwards.
            public void handleRegister(RegisterBean bean) {
                if (getView() != null) {
                    getView().showRegister(bean);
                }

            }
        });
    }

    /**
     * Does not show loading itself, but hides it on every outcome, which closes the indicator that
     * login opened.
     */
    public void loadUserInfo(){
        if(userDataModel==null) return;
        userDataModel.getUserInfo(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleUserInfo((UserDataInfo)data);
            }

            @Override
            public void showMessage(String msg) {
                // The server's msg is ignored in favour of a fixed login-failure text.
                hideLoading();
                if(getView()!=null){
                    getView().showMessage("登录失败");
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }

            public void handleUserInfo(UserDataInfo userInfo){
                hideLoading();
                if(getView()!=null){
                    getView().showUserData(userInfo);
                }
            }
        });
    }
}
