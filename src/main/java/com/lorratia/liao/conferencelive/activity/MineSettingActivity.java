/*
 * Runs the settings screen: FAQ, about us, account security, version check and logout. Account
 * security opens only for a logged-in user and sends others to LoginActivity. Version checks go
 * through VersionCheckPresenter, both from the row click and after a granted permission result for
 * request code 5000. Logout asks for confirmation in a TwoButtonDialog. On OK it clears every
 * stored preference, finishes this screen and broadcasts CHANGE_MAIN_FRAGMENT_STATE with
 * FINISH_MAIN set to LIVE.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.presenter.VersionCheckPresenter;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.view.NoticeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <P>描述：设置界面</P>
 */

public class MineSettingActivity extends BaseMvpActivity implements NoticeView {
    @ViewInject(R.id.about_us)
    private View aboutUsView;
    @ViewInject(R.id.m_title)
    private TextView titleView;
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    @ViewInject(R.id.back_img)
    private ImageView backImageView;
    @ViewInject(R.id.exit_login)
    private View exitLoginView;
    @ViewInject(R.id.security)
    private View securityView;
    @ViewInject(R.id.version_check)
    private View versionCheckView;
    @ViewInject(R.id.fqa)
    private View faqView;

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
        setContentView(R.layout.activity_setting);
        // The view fields stay null until x.view().inject runs on the next line, so nothing before
        // it may use them.
        attachSwipeBack();
        x.view().inject(this);
    }

    @Override
    protected void initToolbar() {
        titleView.setText("设置");
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
    }

    @Override
    protected void initData() {
        aboutUsView.setOnClickListener(this);
        exitLoginView.setOnClickListener(this);
        backView.setOnClickListener(this);
        securityView.setOnClickListener(this);
        faqView.setOnClickListener(this);
        versionCheckView.setOnClickListener(this);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.fqa:
                launchActivity(MineFAQActivity.class, R.anim.activity_start);
                break;
            case R.id.security:
                //账号与安全
                if (AppPrefs.isLoggedIn(this)) {
                    launchActivity(MineSecurityActivity.class, R.anim.activity_start);
                } else {
                    launchActivity(LoginActivity.class, R.anim.activity_start);
                }
                break;
            case R.id.version_check:
                ((VersionCheckPresenter)getPresenter()).checkVersion();
                break;
            case R.id.exit_login:
                // A new dialog is built on each click. It is final so that the two listeners below
                // can dismiss it.
                final TwoButtonDialog dialog = new TwoButtonDialog(this);
                TextView titleTextView = dialog.getTitleView();
                TextView contentTextView = dialog.getContentView();
                titleTextView.setText("确定退出登录吗?");
                // Only the title is shown. GONE hides the content line so it takes no space in the
                // dialog.
                contentTextView.setVisibility(View.GONE);
                dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                    @Override
                    public void onCancelClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                    @Override
                    public void onOkClick(View v) {
                        SharedPreferences.Editor editor = AppPrefs.getPreferences(MineSettingActivity.this).edit();
                        //清除本地的状态和登录信息
                        editor.clear();
                        // commit writes synchronously, so the preferences are already empty when
                        // the broadcast below goes out.
                        editor.commit();
                        finish();
                        overridePendingTransition(0, R.anim.activity_end);
                        Intent intent = new Intent();
                        intent.setAction("CHANGE_MAIN_FRAGMENT_STATE");
                        intent.putExtra("FINISH_MAIN","LIVE");
                        // Sent after finish to announce the logout. Receivers must register for
                        // this exact action and read the FINISH_MAIN extra.
                        BroadcastUtils.sendBroadcast(MineSettingActivity.this,intent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.about_us:
                launchActivity(MineAboutUsActivity.class, R.anim.activity_start);
                break;
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {

    }

    public NoticeView getView(){
        return this;
    }

    public VersionCheckPresenter buildPresenter(){
        return new VersionCheckPresenter(this);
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

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * 接收请求权限的结果做对应的处理
     *
     * @param requestCode  请求权限是设置的请求码
     * @param permissions  请求权限的列表
     * @param grantResults 权限请求后的允许或者是拒绝授权
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5000:
                // The check runs only when at least one result arrived and the first one was
                // granted. An empty results array, which Android delivers when the request is
                // interrupted, counts as denied and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((VersionCheckPresenter) getPresenter()).checkVersion();
                } else {
                    Toast.makeText(this, "禁止权限后，部分功能将不能正常使用,请在系统设置中开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // The superclass call runs for every request code, after the local handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
