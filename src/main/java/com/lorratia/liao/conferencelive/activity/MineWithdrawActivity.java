/*
 * Shows the withdraw layout and builds a SparePresenterP with itself as the ReplayView. It does no
 * view injection and sets no listeners. The lifecycle hooks and view callbacks have no bodies, and
 * only resume and pause are reported to MobclickAgent.
 */
package com.lorratia.liao.conferencelive.activity;

import android.view.View;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.presenter.SparePresenterP;
import com.lorratia.liao.conferencelive.view.ReplayView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

public class MineWithdrawActivity extends BaseMvpActivity implements ReplayView {


    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public MvpView createView() {
        return getView();
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_mine_withdraw);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClicked(View v) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {

    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    public ReplayView getView() {
        return this;
    }

    public SparePresenterP buildPresenter() {
        // createPresenter returns this new instance, and the activity passes itself as the view
        // that the presenter reports to.
        return new SparePresenterP(this);
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void hideProgress() {

    }
}
