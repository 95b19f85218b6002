/*
 * A view contract with a required message callback and two optional progress/error callbacks, so a
 * screen needs to implement only one of them.
 */
package com.lorratia.liao.framelibrary.mvp;

/**
 * Callbacks a presenter uses on any view: a message to show, and the network-error signal.
 * Presenters send that signal as hideProgress or as onNetworkError, and screens implement one of
 * the two, so onNetworkError falls back to hideProgress.
 */
public interface MvpView extends BaseView {

    void showMessage(String msg);

    /**
     * Empty by default, so screens that show no progress may ignore it.
     */
    default void hideProgress() {
    }

    default void onNetworkError() {
        // A screen that overrides only hideProgress still hears of network errors.
        hideProgress();
    }
}
