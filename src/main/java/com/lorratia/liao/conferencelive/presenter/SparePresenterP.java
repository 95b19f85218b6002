/*
 * Presenter for a ReplayView that only stores the Context it is given and adds no behaviour.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.view.ReplayView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class SparePresenterP extends BasePresenter<ReplayView> {

    private Context mContext;

    public SparePresenterP(Context mContext) {
        this.mContext = mContext;
    }
}
