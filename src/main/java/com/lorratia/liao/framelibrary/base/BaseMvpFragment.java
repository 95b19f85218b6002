/*
 * Gives a fragment its presenter, with the view typed as V, unlike the activity version. The
 * subclass supplies both factories; a null presenter skips the attach.
 */
package com.lorratia.liao.framelibrary.base;

import android.os.Bundle;

import com.lorratia.liao.baselibrary.base.BaseFragment;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.BaseView;

/**
 * Fragment with a presenter. The presenter is created and given its view in onCreate, before
 * onCreateView runs the init hooks. It is released in onDestroy but kept, so getPresenter() still
 * answers afterwards.
 */
public abstract class BaseMvpFragment<P extends BasePresenter, V extends BaseView> extends BaseFragment {

    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before onCreateView, so createView is called while the
        // fragment has no views yet.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(createView());
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public abstract P createPresenter();

    public abstract V createView();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Drops the loading dialog and detaches the view, while leaving the presenter object
            // in place.
            presenter.release();
        }
    }
}
