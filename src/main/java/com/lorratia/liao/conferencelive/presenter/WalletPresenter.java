/*
 * Loads the current wallet through WalletApi and shows it on the attached PurseView. A loaded
 * PurseBean goes to showPurse, a server message to showMessage and a network error to
 * hideProgress, each only when getView() is non-null. No loading dialog is shown or hidden.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.bean.PurseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.WalletApi;
import com.lorratia.liao.conferencelive.view.PurseView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class WalletPresenter extends BasePresenter<PurseView> {
    private Context mContext;
    private WalletApi purseModel;

    public WalletPresenter(Context context) {
        this.mContext = context;
        this.purseModel = new WalletApi(context);
    }

    public void loadPurse() {
        // Returns silently when the API is null, so the view gets no callback of any kind.
        if (purseModel == null) return;
        purseModel.getCurrentWallet(new DataCallback<PurseBean>() {
            @Override
            public void onDataLoaded(PurseBean data) {
                handlePurse(data);
            }

            @Override
            public void showMessage(String msg) {
                if (getView() != null) getView().showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    private void handlePurse(PurseBean bean) {
        if (getView() != null) {
            getView().showPurse(bean);
        }
    }
}
