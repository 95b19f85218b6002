/*
 * Shows the account and security screen with the user's phone number masked, with rows that open
 * the verify-way and change-password screens. initListeners first shows the number cached under
 * the "MOBILE" preference. Every onResume then asks UserDataPresenter to reload the user data, and
 * showUserInfo writes the returned mobile number back to that preference and redisplays it. The
 * SMS and password verification screens read the same key, so this refresh also gives them the
 * latest number.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.presenter.UserDataPresenter;
import com.lorratia.liao.conferencelive.utils.NumberFormatUtils;
import com.lorratia.liao.conferencelive.view.UserInfoView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <P>描述：账号与安全界面</P>
 */

public class MineSecurityActivity extends BaseMvpActivity implements UserInfoView{
    @ViewInject(R.id.phone)
    private View phoneView;
    @ViewInject(R.id.m_title)
    private TextView titleView;
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    @ViewInject(R.id.back_img)
    private ImageView backImageView;
    @ViewInject(R.id.phone_number)
    private TextView phoneNumberView;
    @ViewInject(R.id.pw_verify_way)
    private View pwVerifyWayView;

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
        setContentView(R.layout.activity_security);
        x.view().inject(this);
        attachSwipeBack();
    }

    @Override
    protected void initToolbar() {
        titleView.setText("账户与安全");
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
    }

    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        ((UserDataPresenter) getPresenter()).loadUserData();
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        pwVerifyWayView.setOnClickListener(this);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.phone:
                launchActivity(MinePasswordVerifyWayActivity.class, R.anim.activity_start);
                break;
            case R.id.pw_verify_way:
                launchActivity(MineChangePwActivity.class, R.anim.activity_start);
                break;
        }
    }

    @Override
    protected void initListeners() {
        String phoneNumber = AppPrefs.getPreferences(this).getString("MOBILE","");
        if(TextUtils.isEmpty(phoneNumber)){
            phoneNumberView.setText("");
        }else {
            // The cached number is shown through maskPhoneNumber. An empty value yields blank text
            // and is never passed to the formatter.
            phoneNumberView.setText(NumberFormatUtils.maskPhoneNumber(phoneNumber));
        }
    }

    @Override
    protected void initViews() {

    }

    public UserInfoView getView() {
        return this;
    }

    public UserDataPresenter buildPresenter() {
        return new UserDataPresenter(this);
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

    @Override
    public void showUserInfo(UserDataInfo user) {
        //持久化存储新的数据
        SharedPreferences.Editor editor = AppPrefs.getPreferences(this).edit();
        // Stored under "MOBILE", the key the SMS and password screens read. commit writes
        // synchronously before the view is updated.
        editor.putString("MOBILE",user.getMobile());
        editor.commit();
        // The same empty check as in initListeners, applied to the freshly loaded value.
        if(TextUtils.isEmpty(user.getMobile())){
            phoneNumberView.setText("");
        }else {
            phoneNumberView.setText(NumberFormatUtils.maskPhoneNumber(user.getMobile()));
        }
    }

}
