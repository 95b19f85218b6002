/*
 * Two callbacks: showCheckCode receives a CheckCodeBean, and showSmsMessage receives a plain
 * string message.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface SmsCodeView extends MvpView {
    public void showCheckCode(CheckCodeBean bean);
    public void showSmsMessage(String string);
}
