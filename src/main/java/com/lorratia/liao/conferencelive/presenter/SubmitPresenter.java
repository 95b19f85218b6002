/*
 * Confirms a scan authorization with a token and tells the ClearView given to the constructor when
 * that is done. The callback is passed to confirmScanAuth first and the token second. On success
 * the view gets onClearDone, without the returned string. A server message goes to showMessage and
 * a network error to hideProgress.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.ScanAuthApi2;
import com.lorratia.liao.conferencelive.view.ClearView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class SubmitPresenter extends BasePresenter<ClearView> {
    private Context mContext;
    private ScanAuthApi2 scanAuthApi;
    /**
     * Held apart from the BasePresenter view, so results reach it whether or not a view is
     * attached there.
     */
    private ClearView clearView;

    public SubmitPresenter(Context context, ClearView view) {
        this.mContext = context;
        this.clearView = view;
        this.scanAuthApi = new ScanAuthApi2(context);
    }

    // Results go to the view passed in the constructor
    public void submit(String token) {
        if (scanAuthApi == null) return;
        scanAuthApi.confirmScanAuth(new DataCallback<String>() {
            @Override
            public void onDataLoaded(String data) {
                handleConfirm(data);
            }

            @Override
            public void showMessage(String msg) {
                if (clearView != null) clearView.showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                if (clearView != null) clearView.hideProgress();
            }
        }, token);
    }

    private void handleConfirm(String result) {
        if (clearView != null) {
            clearView.onClearDone();
        }
    }
}
