/*
 * Ties a presenter's lifetime to the activity. The subclass supplies createPresenter and
 * createView. A null presenter is allowed: then nothing is attached and getPresenter() returns
 * null.
 */
package com.lorratia.liao.framelibrary.base;

import android.os.Bundle;

import com.lorratia.liao.baselibrary.base.BaseActivity;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.BaseView;

/**
 * Activity with a presenter. The presenter is created and given its view before BaseActivity runs
 * the init hooks, so every hook can use getPresenter(); it is released in onDestroy.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    private P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which runs the init hooks. Because it runs this early,
        // createView is called before any layout is set.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(createView());
        }
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    public abstract P createPresenter();

    public abstract BaseView createView();

    @Override
    protected void onDestroy() {
        // release runs after the base teardown. The field is kept, but its getView() returns null
        // from then on.
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }
}
