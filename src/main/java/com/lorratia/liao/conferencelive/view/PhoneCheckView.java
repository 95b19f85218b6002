/*
 * Three callbacks, each with its own bean: a CheckCodeBean result, a CheckPhoneIsexistBeen saying
 * whether the phone already exists, and a RegisterBean registration result.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.bean.CheckPhoneIsexistBeen;
import com.lorratia.liao.conferencelive.bean.RegisterBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface PhoneCheckView extends MvpView {
    public void showCheckCode(CheckCodeBean bean);
    public void showPhoneExist(CheckPhoneIsexistBeen bean);
    public void showRegisterResult(RegisterBean bean);
}
