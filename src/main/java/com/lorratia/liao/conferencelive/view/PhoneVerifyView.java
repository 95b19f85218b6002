package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.bean.PhoneVerifyBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface PhoneVerifyView extends MvpView{
    /**
     * The phone and code entered are passed back alongside the verify result.
     */
    public void showPhoneVerify(String phoneCard, String checkCode, PhoneVerifyBean bean);
    void showCheckCode(CheckCodeBean bean);
}
