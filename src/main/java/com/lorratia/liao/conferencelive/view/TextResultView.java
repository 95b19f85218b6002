/*
 * Single callback, showText, delivering a result as a plain string.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface TextResultView extends MvpView {
    public void showText(String result);
}
