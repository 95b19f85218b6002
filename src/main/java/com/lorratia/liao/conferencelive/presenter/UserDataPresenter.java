/*
 * Fetches the current user's data through UserInfoApi and passes it to the attached UserInfoView,
 * after a getView() null check. No dialog is opened here. Even so, the network-error branch calls
 * hideLoading before hideProgress, while a server message is only forwarded to showMessage.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.UserInfoApi;
import com.lorratia.liao.conferencelive.view.UserInfoView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class UserDataPresenter extends BasePresenter<UserInfoView> {
    private UserInfoApi userDataModel;

    public UserDataPresenter(Context context) {
        userDataModel = new UserInfoApi(context);
    }

    public void loadUserData() {
        // With a null userDataModel the whole call does nothing and the view is never notified.
        if (userDataModel != null) {
            userDataModel.getUserInfo(new DataCallback<UserDataInfo>() {
                @Override
                public void onDataLoaded(UserDataInfo data) {
                    handleUserInfo(data);
                }

                @Override
                public void showMessage(String msg) {
                    if (getView() != null) getView().showMessage(msg);
                }

                @Override
                public void onNetworkError() {
                    hideLoading();
                    if (getView() != null) getView().hideProgress();
                }
            });
        }
    }

    private void handleUserInfo(UserDataInfo info) {
        if (getView() != null) {
            getView().showUserInfo(info);
        }
    }
}
