package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.bean.PhoneVerifyBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface PhoneVerifyView extends MvpView{
    /**
     * The ticket and code that were verified are passed back alongside the verify result.
     */
    public void showPhoneVerify(String ticket, String checkCode, PhoneVerifyBean bean);
    void showCheckCode(CheckCodeBean bean);
}
