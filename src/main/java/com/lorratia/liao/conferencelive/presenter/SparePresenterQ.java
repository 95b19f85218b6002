/*
 * Presenter for a ShareView that only stores the Context it is given and adds no behaviour.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.view.ShareView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class SparePresenterQ extends BasePresenter<ShareView> {

    private Context mContext;

    public SparePresenterQ(Context mContext) {
        this.mContext = mContext;
    }
}
