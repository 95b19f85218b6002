/*
 * Single callback, showSuccess, passing a success message as plain text.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface MessageView extends MvpView {
    public void showSuccess(String message);
}
