/*
 * Holds the presenter's view and its one loading dialog. Showing a dialog always hides the
 * previous one first, and release hides it and detaches the view, so nothing outlives the screen.
 */
package com.lorratia.liao.framelibrary.mvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Base of every presenter. The base screens attach the view they create; presenters report to it
 * through getView(), which is null before attach and after release.
 */
public class BasePresenter<V extends BaseView> {

    /**
     * Null before attachView and after release.
     */
    private V view;
    /**
     * At most one dialog at a time, owned by this presenter.
     */
    private ProgressDialog loadingDialog;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    /**
     * Shows a loading dialog over the given screen. A dialog still showing from an earlier call is
     * replaced, so one hideLoading always clears it.
     */
    public void showLoading(Context context) {
        hideLoading();
        // No dialog is shown over an activity that is finishing; the earlier dialog has already
        // been hidden.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("加载中...");
        // Touching outside does not close the dialog, but the back key still cancels it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Dismisses the loading dialog; does nothing when none is showing.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Nulled, so later calls do nothing until showLoading again.
            loadingDialog = null;
        }
    }

    /**
     * Called when the screen goes away: drops the loading dialog and detaches the view.
     */
    public void release() {
        hideLoading();
        view = null;
    }
}
