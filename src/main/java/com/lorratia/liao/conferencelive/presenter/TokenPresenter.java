/*
 * Changes the user's password through ModifyPasswordApi and reports the result to a MessageView
 * through getView(). showLoading runs before the request and hideLoading on each of the three
 * outcomes. The server's message reaches the view unchanged, and a network error only hides
 * progress.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.ModifyPasswordApi;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.MessageView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class TokenPresenter extends BasePresenter<MessageView> {

    private Context mContext;
    private ModifyPasswordApi passwordApi;

    public TokenPresenter(Context mContext){
        this.mContext = mContext;
        passwordApi = new ModifyPasswordApi(mContext);
    }

    /**
     * showLoading precedes the null check, so a null api would leave the indicator shown.
     */
    public void modifyPassword(String oldPassword, String newPassword) {
        showLoading(mContext);
        if(passwordApi==null)return;
        passwordApi.modifyPassword(oldPassword, newPassword, new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                // A successful reply must be a String. It goes to showSuccess, while failures go
                // to showMessage.
                handleResult((String)data);
            }

            // The server text goes to showMessage as received, so the view decides how to show the
            // failure.
            @Override
            public void showMessage(String msg) {
                hideLoading();
                if(getView()!=null){
                    getView().showMessage(msg);
                }
            }

            // A network error hides progress without any message.
            @Override
            public void onNetworkError() {
                hideLoading();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }

            public void handleResult(String message){
                hideLoading();
                if(getView()!=null){
                    getView().showSuccess(message);
                }
            }
        });
    }
}
