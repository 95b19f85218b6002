/*
 * Shows the wallet balance and leads into pay-password setup. Every onResume asks WalletPresenter
 * to loadPurse, and showPurse writes the formatted coin amount and records whether a pay password
 * exists. That flag decides what the pay-password entry does: it opens MinePursePayPWActivity when
 * a password is set, and otherwise shows a dialog leading to MinePaySMSVerifyActivity. initViews
 * sizes the header from the screen width and moves the back bar down by the status bar height.
 */
package com.lorratia.liao.conferencelive.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.PurseBean;
import com.lorratia.liao.conferencelive.presenter.WalletPresenter;
import com.lorratia.liao.conferencelive.utils.NumberFormatUtils;
import com.lorratia.liao.conferencelive.utils.SingleButtonDialog;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.view.PurseView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;

public class MinePurseActivity extends BaseMvpActivity implements PurseView {
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    @ViewInject(R.id.back_layout)
    private View backLayout;
    @ViewInject(R.id.title_layout)
    private View titleLayout;
    @ViewInject(R.id.setting_pay_pw)
    private View settingPayPwView;

    @ViewInject(R.id.user_money)
    private TextView userMoneyText;
    @ViewInject(R.id.withdraw)
    private View withdrawView;
    @ViewInject(R.id.detail)
    private View detailView;

    /**
     * The flag stays false until the first showPurse arrives, so a tap before the purse loads
     * takes the not-set branch and shows the dialog.
     */
    private boolean hasPayPassword = false;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public MvpView createView() {
        return getView();
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        settingPayPwView.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        detailView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

        // Posting the work defers it until the view is attached. The height comes from the screen
        // width, multiplied before dividing to keep integer precision. For example, on a
        // 1080-pixel screen 1080 * 480 = 518400, and 518400 / 750 gives 691 pixels.
        titleLayout.post(new Runnable() {
            @Override
            public void run() {

                int width = getResources().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams param = titleLayout.getLayoutParams();
                param.height = width * 480 / 750; // 宽高比 750:480
                titleLayout.setLayoutParams(param);
            }
        });

        // This cast requires backLayout's parent in activity_purse to be a RelativeLayout, or it
        // throws ClassCastException. The top margin equals the status bar height so the back bar
        // sits clear of the transparent status bar set in initParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        backLayout.setLayoutParams(layoutParams);

    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the balance and hasPayPassword after the user
        // returns from the password screens. That way the pay-password entry then takes the
        // matching branch.
        super.onResume();
        ((WalletPresenter) getPresenter()).loadPurse();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_purse);
        org.xutils.x.view().inject(this);
        attachSwipeBack();
        setTransparentStatusBar();
        // This colour is the same value initToolbar gives the back bar background, so the status
        // bar and back bar match.
        setStatusBarColor(Color.parseColor("#0195ff"));
    }

    @Override
    protected void initToolbar() {
        backLayout.setBackgroundColor(Color.parseColor("#0195ff"));
        backImage.setImageResource(R.drawable.back_white);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                this.overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.withdraw:
                // Withdraw and detail only show a not-yet-available toast.
                ToastUtils.INSTANCE.showToast(MinePurseActivity.this, "暂未开放，敬请期待...");
                break;

            case R.id.detail:
                ToastUtils.INSTANCE.showToast(MinePurseActivity.this, "暂未开放，敬请期待...");
                break;
            case R.id.setting_pay_pw:
                if (hasPayPassword) {
                    launchActivity(MinePursePayPWActivity.class, R.anim.activity_start);
                } else {
                    // Each dialog view is null-checked before use. The content line is hidden, so
                    // only the title and the single button show. The button dismisses the dialog
                    // before opening the SMS verification screen.
                    final SingleButtonDialog dialog = new SingleButtonDialog(this);
                    TextView titleView = dialog.getTitleView();
                    TextView contentView = dialog.getContentView();
                    TextView okView = dialog.getOkView();
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setText("未设置支付密码, 请先设置支付密码");
                    }
                    if (okView != null) {
                        okView.setText("设置支付密码");
                    }
                    dialog.setOnOkClickListener(new SingleButtonDialog.SingleOkListener() {
                        @Override
                        public void onOkClick(View view) {
                            dialog.dismiss();
                            launchActivity(MinePaySMSVerifyActivity.class, R.anim.activity_start);
                        }
                    });

                    dialog.show();
                }

                break;
            default:
                break;
        }
    }

    public WalletPresenter newPresenter() {
        return new WalletPresenter(this);
    }

    public PurseView getView() {
        return this;
    }

    /**
     * Looks up the platform dimen status_bar_height. getIdentifier returns 0 when the dimen is
     * absent, and the method then returns 0, giving no top margin.
     */
    private int getStatusBarHeight() {
        // 获得状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        return resourceId > 0 ? getResources()
                .getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public void showPurse(PurseBean bean) {
        // The coin value goes through NumberFormatUtils.formatMoney before it is displayed.
        userMoneyText.setText(NumberFormatUtils.formatMoney(bean.getCoin()));
        hasPayPassword = bean.isHas_password();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
