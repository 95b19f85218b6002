/*
 * Backs a phone registration screen with three independent requests: sending a verification code,
 * checking whether a phone number already exists, and registering with phone, password, ticket and
 * code. Each request goes through its own API object, and each callback forwards its result or
 * message to the attached PhoneCheckView only when getView() is non-null. A network error always
 * ends in hideProgress rather than a message. The class sets no order between the requests, so the
 * caller decides, for example, whether to ask for a code only after showPhoneExist reports.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.bean.CheckPhoneIsexistBeen;
import com.lorratia.liao.conferencelive.bean.RegisterBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.CheckCodeApi;
import com.lorratia.liao.conferencelive.api.PhoneExistApi;
import com.lorratia.liao.conferencelive.api.RegisterApi;
import com.lorratia.liao.conferencelive.api.UserInfoApi;
import com.lorratia.liao.conferencelive.view.PhoneCheckView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class RegisterPresenter3 extends BasePresenter<PhoneCheckView> {
    private Context mContext;
    private CheckCodeApi checkCodeModel;
    private RegisterApi registerModel;
    private UserInfoApi userInfoModel;
    private PhoneExistApi phoneCheckModel;

    public RegisterPresenter3(Context context) {
        this.mContext = context;
        this.checkCodeModel = new CheckCodeApi(context);
        this.registerModel = new RegisterApi(context);
        this.userInfoModel = new UserInfoApi(context);
        phoneCheckModel = new PhoneExistApi(context);
    }

    /**
     * The phone goes straight to CheckCodeApi.requestCheckCode; the result reaches the view
     * through handleCheckCode via showCheckCode.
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
     * Of these requests, only register shows a loading dialog. Every outcome hides it before
     * telling the view.
     */
    public void register(String phone, String password, String ticket, String code) {
        showLoading(mContext);
        // Arguments are handed to RegisterApi.register in the same order they arrive: phone,
        // password, ticket, code.
        registerModel.register(phone, password, ticket, code, new DataCallback<RegisterBean>() {
            @Override
            public void onDataLoaded(RegisterBean data) {
                handleRegisterResult(data);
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
     * Opens no dialog; the view gets the CheckPhoneIsexistBeen through showPhoneExist, a server
     * message through showMessage, or hideProgress on a network error.
     */
    public void checkPhoneExists(String phone) {
        phoneCheckModel.checkPhoneExists(phone, new DataCallback<CheckPhoneIsexistBeen>() {
            @Override
            public void onDataLoaded(CheckPhoneIsexistBeen data) {
                handlePhoneExist(data);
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

    private void handleCheckCode(CheckCodeBean bean) {
        if (getView() != null) {
            getView().showCheckCode(bean);
        }
    }

    private void handlePhoneExist(CheckPhoneIsexistBeen bean) {
        if (getView() != null) {
            getView().showPhoneExist(bean);
        }
    }

    private void handleRegisterResult(RegisterBean bean) {
        // The dialog opened in register is hidden before the view check, so it closes even when no
        // view is attached.
        hideLoading();
        if (getView() != null) {
            getView().showRegisterResult(bean);
        }
    }
}
