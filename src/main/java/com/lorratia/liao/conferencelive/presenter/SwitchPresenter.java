package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.ValidatePasswordApi;
import com.lorratia.liao.conferencelive.view.StatusView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * Presenter that validates a password before a status switch, showing a loading dialog while it
 * runs.
 */
public class SwitchPresenter extends BasePresenter<StatusView> {
    private Context mContext;
    private ValidatePasswordApi validatePasswordApi;

    public SwitchPresenter(Context context) {
        this.mContext = context;
        this.validatePasswordApi = new ValidatePasswordApi(context);
    }

    /**
     * password is captured by the callback and handed back with the result, so the view can pass
     * on the password that was checked.
     */
    public void validatePassword(String phone, String password) {
        showLoading(mContext);
        validatePasswordApi.validatePassword(phone, password, new DataCallback<Boolean>() {
            @Override
            public void onDataLoaded(Boolean data) {
                handleStatus(data, password);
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
     * hideLoading runs first so the dialog is cleared even with no view attached. showStatus takes
     * the password first, then the result.
     */
    private void handleStatus(Boolean valid, String password) {
        hideLoading();
        if (getView() != null) {
            getView().showStatus(password, valid);
        }
    }
}
