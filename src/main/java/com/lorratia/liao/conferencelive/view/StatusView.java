package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface StatusView extends MvpView {
    /**
     * valid is a boxed Boolean, so unboxing a null would throw.
     */
    public void showStatus(String password,Boolean valid);
}
