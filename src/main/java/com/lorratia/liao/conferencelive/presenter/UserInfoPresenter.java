/*
 * Fetches the current user's data through UserInfoApi and reports it to a UserDataView through
 * getView(), using showUserDataUpdate on success and showMessage with the server text on failure.
 * No loading is shown by this class, and hideLoading is called only on a network error.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.UserInfoApi;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.UserDataView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class UserInfoPresenter extends BasePresenter<UserDataView> {

    private UserInfoApi userDataModel;

    public UserInfoPresenter(Context mContext) {
        userDataModel = new UserInfoApi(mContext);
    }

    /**
     * Unlike RegisterPresenter2.loadUserInfo, this neither shows nor hides loading on success or
     * server message.
     */
    public void loadUserInfo(){
        if(userDataModel==null) return;
        userDataModel.getUserInfo(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleUserInfo((UserDataInfo)data);
            }

            // The server message goes to the view unchanged, with no hideLoading on this path.
            @Override
            public void showMessage(String msg) {
                if(getView()!=null){
                    getView().showMessage(msg);
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }

            // The reply must be a UserDataInfo; it goes to showUserDataUpdate when a view is
            // attached.
            public void handleUserInfo(UserDataInfo userInfo){
                if(getView()!=null){
                    getView().showUserDataUpdate(userInfo);
                }
            }
        });
    }
}
