/*
 * Requests a check code for a mobile and submits account modify and forget requests for a
 * CheckCodeView. Only the two account calls show a loading indicator, and each of their three
 * callback branches hides it before reporting. checkCode never shows one, so its callbacks do not
 * hide one. Every outcome is reported through getView(), so a view must be attached through
 * BasePresenter for anything to appear. Success of either account call ends in onCountdownFinish,
 * whatever string the API returns.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.AccountApi;
import com.lorratia.liao.conferencelive.api.CheckCodeApi;
import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.CheckCodeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * Check-code, modify-account and forget-account flows for a CheckCodeView, reported through
 * getView().
 */
public class RegisterPresenter extends BasePresenter<CheckCodeView> {
    /**
     * Typed AccountApi: modifyAccount and forgetAccount each call its method of the same name.
     */
    private AccountApi accountApi;
    /**
     * Shared by checkCode only; it delivers a decoded CheckCodeBean on success.
     */
    private CheckCodeApi checkCodeApi;
    /**
     * Kept for showLoading, which takes a Context on each call.
     */
    private Context mContext;
    public RegisterPresenter(Context mContext) {
        this.mContext = mContext;
        accountApi = new AccountApi(mContext);
        checkCodeApi = new CheckCodeApi(mContext);
    }

    /**
     * No loading indicator here, so a slow reply leaves the screen unchanged until one of the
     * callbacks runs.
     */
    public void checkCode(String mobile){
        checkCodeApi.requestCheckCode(mobile,new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // CheckCodeApi delivers a CheckCodeBean on success, so this cast matches that
                // path.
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
     * The four values go on unchanged, in this order, to modifyAccount.
     */
    public void modifyAccount(String phone, String pwd, String ticket, String checkcode) {
        // The loading indicator is shown before the request and cleared in whichever of the three
        // callbacks runs.
        showLoading(mContext);
        accountApi.modifyAccount(phone,pwd,ticket,checkcode,new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // The cast requires AccountApi to deliver a String; the value is not used
                // afterwards.
                onAccountChanged((String) result);
            }

            // hideLoading runs before the view check, so the indicator is cleared even when no
            // view is attached.
            public void onAccountChanged(String result){
                hideLoading();
                    if (getView() != null){
                        getView().onCountdownFinish();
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

    /**
     * The token pair is passed through unchanged, and success likewise ignores the returned
     * string.
     */
    public void forgetAccount(String account, String ticket, String checkcode, String tokenTicket, String tokenCheckcode){
        // Same loading sequence as modifyAccount: shown once here and hidden by exactly one
        // callback branch.
        showLoading(mContext);
        accountApi.forgetAccount(account, ticket, checkcode, tokenTicket, tokenCheckcode, new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // The cast requires a String result even though it is discarded.
                onAccountChanged((String) result);
            }
            public void onAccountChanged(String result){
                hideLoading();
                if (getView() != null){
                    getView().onCountdownFinish();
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
