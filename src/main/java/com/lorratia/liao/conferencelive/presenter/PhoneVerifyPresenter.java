package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.bean.PhoneVerifyBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.CheckCodeApi;
import com.lorratia.liao.conferencelive.api.PhoneVerifyApi;
import com.lorratia.liao.conferencelive.view.PhoneVerifyView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * 手机验证Presenter
 */
public class PhoneVerifyPresenter extends BasePresenter<PhoneVerifyView> {
    private Context mContext;
    private CheckCodeApi checkCodeModel;
    private PhoneVerifyApi phoneVerifyModel;

    public PhoneVerifyPresenter(Context context) {
        this.mContext = context;
        this.checkCodeModel = new CheckCodeApi(context);
        this.phoneVerifyModel = new PhoneVerifyApi(context);
    }

    /**
     * The code request shows no loading indicator. The outcome reaches the view only through
     * showCheckCode, showMessage or hideProgress.
     */
    public void sendCheckCode(String phone) {
        checkCodeModel.requestCheckCode(phone, new DataCallback<CheckCodeBean>() {
            @Override
            public void onDataLoaded(CheckCodeBean data) {
                handleCheckCode(data);
            }

            @Override
            public void showMessage(String msg) {
                if (getView() != null) getView().showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    /**
     * Shows a loading dialog, and every outcome hides it again; success does so through
     * handlePhoneVerify. ticket and checkcode are captured so the view receives exactly the values
     * that were verified.
     */
    public void verifyPhone(String ticket, String checkcode, String mobile) {
        showLoading(mContext);
        phoneVerifyModel.verifyPhone(ticket, checkcode, mobile, new DataCallback<PhoneVerifyBean>() {
            @Override
            public void onDataLoaded(PhoneVerifyBean data) {
                handlePhoneVerify(data, ticket, checkcode);
            }

            @Override
            public void showMessage(String msg) {
                hideLoading();
                if (getView() != null) getView().showMessage(msg);
            }

            // A network error hides the dialog and signals the view only with hideProgress.
            @Override
            public void onNetworkError() {
                hideLoading();
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    private void handleCheckCode(CheckCodeBean bean) {
        if (getView() != null) {
            getView().showCheckCode(bean);
        }
    }

    /**
     * hideLoading runs before the view check so the dialog is cleared even if the view has
     * detached. showPhoneVerify takes ticket, then checkcode, then the bean.
     */
    private void handlePhoneVerify(PhoneVerifyBean bean, String ticket, String checkcode) {
        hideLoading();
        if (getView() != null) {
            getView().showPhoneVerify(ticket, checkcode, bean);
        }
    }
}
