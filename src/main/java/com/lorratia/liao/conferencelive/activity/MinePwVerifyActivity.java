/*
 * Checks the user's login password before a phone number change. Each edit of the password field
 * runs RegexUtils.isValidPassword, keeps the result in pwValid and passes it to ButtonStateUtils
 * to refresh the verify button. A verify click sends the stored mobile number and the typed
 * password to SwitchPresenter.validatePassword. The presenter answers through the StatusView
 * callbacks: showStatus either opens MineChangePhoneActivity with the password in a bundle or
 * shows a wrong-password toast. createPresenter and createView supply a new SwitchPresenter bound
 * to this activity, and the activity itself as the view.
 */
package com.lorratia.liao.conferencelive.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.presenter.SwitchPresenter;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.RegexUtils;
import com.lorratia.liao.conferencelive.view.StatusView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <P>描述：登录密码验证界面</P>
 */

public class MinePwVerifyActivity extends BaseMvpActivity implements StatusView {
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    @ViewInject(R.id.back_img)
    private ImageView backImageView;
    @ViewInject(R.id.m_title)
    private TextView titleView;
    @ViewInject(R.id.common_pw)
    private EditText pwEdit;
    @ViewInject(R.id.common_pw_is_show)
    private ImageView pwShowImage;
    @ViewInject(R.id.common_change_pw_state)
    private View pwStateView;
    @ViewInject(R.id.verify)
    private View verifyView;
    /**
     * Result of the latest regex check on the field. It stays false until an edit yields a
     * password that passes.
     */
    private boolean pwValid = false;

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
        setContentView(R.layout.activity_pw_verfiy);
        x.view().inject(this);
        attachSwipeBack();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        titleView.setText("登录密码验证");
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
    }

    @Override
    protected void initData() {
        pwStateView.setOnClickListener(this);
        pwEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide toggle is visible only while the field has text. INVISIBLE, rather
                // than GONE, keeps the toggle's layout space, so the row does not shift as the
                // field empties.
                if (pwStateView != null) {
                    if (pwEdit.length() > 0) {
                        pwStateView.setVisibility(View.VISIBLE);
                    } else {
                        pwStateView.setVisibility(View.INVISIBLE);
                    }
                }
                if (s != null) {
                    // Appending to "" turns the CharSequence into a String for the regex check.
                    // Any edit, including one that empties the field, re-runs the check and
                    // refreshes the verify button below.
                    pwValid = RegexUtils.isValidPassword(s +"");
                } else {
                    pwValid = false;
                }
                // Runs on every text change, so the button follows the field without an
                // afterTextChanged step. The flag from the check above is the only argument that
                // varies between calls.
                ButtonStateUtils.updateButtonState(pwValid, true,true,verifyView, MinePwVerifyActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backView.setOnClickListener(this);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.verify:
                InputUtils.hideSoftInput(MinePwVerifyActivity.this);
                // Reads the "MOBILE" preference that MineSecurityActivity saves. When the key is
                // absent, the empty default goes to the presenter unchanged.
                String userMobile = AppPrefs.getPreferences(this).getString("MOBILE","");
                ((SwitchPresenter) getPresenter()).validatePassword(userMobile, pwEdit.getText() +"");
                break;
            case R.id.common_change_pw_state:
                // Hands both the icon and the field to InputUtils, which performs the masked/plain
                // switch on them.
                InputUtils.togglePasswordVisibility(pwShowImage, pwEdit);
                break;
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        // Gives the field the password input type, which the toggle in onViewClicked later
        // switches.
        InputUtils.setPasswordInputType(pwEdit);
    }

    public StatusView getView() {
        return this;
    }

    public SwitchPresenter buildPresenter() {
        return new SwitchPresenter(this);
    }

    @Override
    public void showMessage(String msg) {
        // Presenter messages appear as a toast anchored above the verify button.
        InputUtils.showToastAboveView(verifyView,this,msg);
    }

    @Override
    public void hideProgress() {
        // On this screen hideProgress shows the net_error_hint toast above the verify button.
        InputUtils.showResToastAboveView(verifyView,this,R.string.net_error_hint);
    }

    @Override
    public void showStatus(String pw, Boolean succ) {
        // TYPE "PW" marks the password route. MineSMSVerifyActivity sends "SMS" with ticket and
        // code keys instead, so MineChangePhoneActivity receives different bundle keys from the
        // two routes.
        if(succ){
            Bundle bundle = new Bundle();
            bundle.putString("TYPE","PW");
            bundle.putString("PASSWORD",pw);
            startActivityWithBundle(MineChangePhoneActivity.class,bundle,R.anim.activity_start);
        }else {
            InputUtils.showToastAboveView(verifyView,this,"密码错误");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in initParams, so the collector's registration ends when this
        // activity is destroyed.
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
