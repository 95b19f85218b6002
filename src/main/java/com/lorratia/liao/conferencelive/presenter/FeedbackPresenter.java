package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.ForgetPasswordApi;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.TextResultView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * Sends feedback through ForgetPasswordApi.forgetPassword and shows the resulting text on
 * TextResultView.
 */
public class FeedbackPresenter extends BasePresenter<TextResultView> {

    private Context mContext;
    private ForgetPasswordApi feedbackModel;

    public FeedbackPresenter(Context mContext) {
        this.mContext = mContext;
        feedbackModel = new ForgetPasswordApi(mContext);
    }

    public void submitFeedback(String phoneNumber, String autoCode, String title) {
        showLoading(mContext);
        if (feedbackModel == null) return;
        // The arguments go in this order: phone number, autoCode, title.
        feedbackModel.forgetPassword(phoneNumber, autoCode, title, new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                // A successful reply must be a String. It is passed to showText.
                handleFeedbackResult((String) data);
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

            public void handleFeedbackResult(String birdDuty) {
                hideLoading();
                if (getView() != null) {
                    getView().showText(birdDuty);
                }
            }

        });
    }
}
