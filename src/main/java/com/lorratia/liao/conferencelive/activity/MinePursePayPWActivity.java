/*
 * Shows the payment-password settings screen, which offers two routes: changing the payment
 * password through MineCommitOldPayPwActivity, or recovering a forgotten one through
 * MinePaySMSVerifyActivity. initParams inflates the layout and injects the annotated views with
 * xUtils, so the view fields can be used only after it has run. initToolbar fills the header,
 * initData makes this activity the click listener for all three rows, and onViewClicked dispatches
 * on the clicked view's id. The activity registers with ActivityCollector during setup, leaves it
 * in onDestroy, and reports resume and pause to MobclickAgent.
 */
package com.lorratia.liao.conferencelive.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.base.BaseActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <P>描述：钱包设置/支付管理界面(修改支付密码/忘记支付密码)</P>
 */

public class MinePursePayPWActivity extends BaseActivity {
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    @ViewInject(R.id.back_img)
    private ImageView backImageView;
    @ViewInject(R.id.m_title)
    private TextView titleView;
    @ViewInject(R.id.change_pay_pw)
    private View changePayPwView;
    @ViewInject(R.id.forget_pay_pw)
    private View forgetPayPwView;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_mine_purse_pay_pw);
        // Injection fills the @ViewInject fields, and the toolbar and listener hooks below
        // dereference them, so they would fail if this step were skipped.
        x.view().inject(this);
        attachSwipeBack();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
        titleView.setText("设置支付密码");
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        changePayPwView.setOnClickListener(this);
        forgetPayPwView.setOnClickListener(this);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // An enter animation of 0 with activity_end as the exit plays the closing
                // animation for this screen as it finishes.
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.change_pay_pw:
                launchActivity(MineCommitOldPayPwActivity.class, R.anim.activity_start);
                break;
            case R.id.forget_pay_pw:
                launchActivity(MinePaySMSVerifyActivity.class, R.anim.activity_start);
                break;
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in initParams, so the collector's registration ends together with
        // this activity.
        ActivityCollector.removeActivity(this);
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
}
