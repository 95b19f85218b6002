/*
 * Single no-argument callback, onClearDone, called when clearing has completed.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface ClearView extends MvpView {
    void onClearDone();
}
