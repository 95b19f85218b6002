/*
 * Delivers a CheckSubscribeBean along with a TextView, so the implementer can update that
 * particular widget.
 */
package com.lorratia.liao.conferencelive.view;

import android.widget.TextView;

import com.lorratia.liao.conferencelive.bean.CheckSubscribeBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface CheckSubscribeView extends MvpView {
    void showSubscribeState(CheckSubscribeBean bean, TextView textView);
}
