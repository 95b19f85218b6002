/*
 * Requests an SMS check code and submits password resets for an SmsCodeView. It reports every
 * outcome through getView(), so a view must be attached through BasePresenter. checkCode runs
 * without a loading indicator. resetPassword shows one and clears it in each callback branch, and
 * it forwards the returned string to showSmsMessage on success.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.CheckCodeApi;
import com.lorratia.liao.conferencelive.api.PasswordResetApi;
import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.SmsCodeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class ResetPasswordPresenter extends BasePresenter<SmsCodeView>{
    /**
     * Used only by resetPassword; its success result is expected to be a String.
     */
    private PasswordResetApi passwordApi;
    private CheckCodeApi checkCodeApi;
    /**
     * Required by showLoading in resetPassword.
     */
    private Context mContext;
    public ResetPasswordPresenter(Context mContext){
        this.mContext = mContext;
        checkCodeApi = new CheckCodeApi(mContext);
        passwordApi = new PasswordResetApi(mContext);
    }

    /**
     * No loading indicator, so none of these callbacks call hideLoading.
     */
    public void checkCode(String mobile){
        checkCodeApi.requestCheckCode(mobile,new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // CheckCodeApi delivers a CheckCodeBean on success.
                handleResult((CheckCodeBean) result);
            }

            public void handleResult(CheckCodeBean bean) {
                if (getView() != null){
                    getView().showCheckCode(bean);
                }
            }

            @Override
            public void showMessage(String message) {
                if (getView() != null){
                    getView().showMessage(message);
                }
            }

            @Override
            public void onNetworkError() {
                if (getView() != null){
                    getView().onNetworkError();
                }
            }
        });
    }

    /**
     * The four values go on unchanged, in this order, to resetPassword.
     */
    public void resetPassword(String account, String pwd, String ticket, String checkcode) {
        showLoading(mContext);
        passwordApi.resetPassword(account,pwd,ticket,checkcode,new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // The cast requires PasswordResetApi to deliver a String, which is then passed
                // unchanged to showSmsMessage.
                onSmsSent((String) result);
            }

            public void onSmsSent(String ret){
                // Cleared before the view check, so the indicator goes away even with no view
                // attached.
                hideLoading();
                if (getView() != null){
                    getView().showSmsMessage(ret);
                }
            }
            @Override
            public void showMessage(String message) {
                hideLoading();
                if (getView() != null){
                    getView().showMessage(message);
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if (getView() != null){
                    getView().onNetworkError();
                }
            }
        });
    }
}
