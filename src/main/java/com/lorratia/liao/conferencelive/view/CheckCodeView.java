/*
 * Two callbacks: onCountdownFinish takes no data, while showCheckCode receives a CheckCodeBean
 * result.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface CheckCodeView extends MvpView {
    public void onCountdownFinish();
    public void showCheckCode(CheckCodeBean bean);
}
