/*
 * Drives a profile-completion screen through three requests: uploading an image file, submitting
 * avatar URL, nickname, job and company, and loading the current user's data. Each request uses
 * its own API object built from the same Context. Every result or error reaches the attached
 * PerfectUserView only after a getView() null check. uploadFile opens a loading dialog that its
 * error paths close, while its success path leaves it alone. Every outcome of perfectUserInfo
 * calls hideLoading, and so does the network-error path of loadUserData.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.bean.CommitFileBean;
import com.lorratia.liao.conferencelive.bean.PerfectUserBean;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.ImageUploadApi;
import com.lorratia.liao.conferencelive.api.PerfectUserApi;
import com.lorratia.liao.conferencelive.api.UserInfoApi;
import com.lorratia.liao.conferencelive.view.PerfectUserView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

import java.io.File;

public class ProfilePresenter extends BasePresenter<PerfectUserView> {
    private Context mContext;
    private ImageUploadApi fileModel;
    /**
     * Holds the PerfectUserApi used by perfectUserInfo; the user data itself comes from
     * userDataModel, a UserInfoApi.
     */
    private PerfectUserApi userInfoModel;
    private UserInfoApi userDataModel;

    public ProfilePresenter(Context context) {
        this.mContext = context;
        this.fileModel = new ImageUploadApi(context);
        this.userInfoModel = new PerfectUserApi(context);
        this.userDataModel = new UserInfoApi(context);
    }

    /**
     * type and file are passed untouched to ImageUploadApi.uploadImage; showLoading uses the
     * Context stored at construction.
     */
    public void uploadFile(String type, File file) {
        showLoading(mContext);
        fileModel.uploadImage(type, file, new DataCallback<CommitFileBean>() {
            @Override
            public void onDataLoaded(CommitFileBean data) {
                handleCommitFile(data);
            }

            @Override
            public void showMessage(String msg) {
                hideLoading();
                if (getView() != null) getView().showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    /**
     * Opens no dialog of its own, yet every outcome calls hideLoading, so a dialog still showing
     * from uploadFile is closed whichever way this request ends.
     */
    public void perfectUserInfo(String avatarUrl, String nickname, String job, String company) {
        userInfoModel.perfectUser(avatarUrl, nickname, job, company, new DataCallback<PerfectUserBean>() {
            @Override
            public void onDataLoaded(PerfectUserBean data) {
                handlePerfectUser(data);
            }

            @Override
            public void showMessage(String msg) {
                hideLoading();
                if (getView() != null) getView().showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    /**
     * Unlike the error paths of uploadFile, this calls no hideLoading; it only forwards the bean.
     */
    private void handleCommitFile(CommitFileBean bean) {
        if (getView() != null) {
            getView().showCommitFile(bean);
        }
    }

    private void handlePerfectUser(PerfectUserBean bean) {
        hideLoading();
        if (getView() != null) {
            getView().showPerfectUser(bean);
        }
    }

    /**
     * Only the network-error branch calls hideLoading; a server message is passed to showMessage
     * without touching the dialog.
     */
    public void loadUserData() {
        if (userDataModel == null) return;
        userDataModel.getUserInfo(new DataCallback<UserDataInfo>() {
            @Override
            public void onDataLoaded(UserDataInfo data) {
                handleUserInfo(data);
            }

            @Override
            public void showMessage(String msg) {
                if (getView() != null)
                    getView().showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    private void handleUserInfo(UserDataInfo info) {
        if (getView() != null) {
            getView().showUserInfo(info);
        }
    }
}
