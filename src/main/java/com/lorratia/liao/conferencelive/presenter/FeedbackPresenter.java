/*
 * Sends a password, ticket and check code through ForgetPasswordApi.forgetPassword and reports the
 * outcome to a TextResultView. A String reply goes to showText, a server message goes to
 * showMessage unchanged, and a network error only hides progress. showLoading is called before the
 * request and hideLoading on every outcome.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.ForgetPasswordApi;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.TextResultView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * Sets the pay password through ForgetPasswordApi.forgetPassword and shows the resulting text on
 * TextResultView.
 */
public class FeedbackPresenter extends BasePresenter<TextResultView> {

    private Context mContext;
    private ForgetPasswordApi forgetPasswordApi;

    public FeedbackPresenter(Context mContext) {
        this.mContext = mContext;
        forgetPasswordApi = new ForgetPasswordApi(mContext);
    }

    /**
     * showLoading runs before the null check, so if the api were null the loading would stay on
     * screen with no callback to hide it.
     */
    public void setPayPassword(String password, String ticket, String checkcode) {
        showLoading(mContext);
        if (forgetPasswordApi == null) return;
        // The arguments go in this order: password, ticket, checkcode.
        forgetPasswordApi.forgetPassword(password, ticket, checkcode, new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleResult((String) data);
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

            // The reply must be a String; any other type makes the cast in onDataLoaded throw
            // before this runs.
            public void handleResult(String result) {
                hideLoading();
                if (getView() != null) {
                    getView().showText(result);
                }
            }

        });
    }
}
