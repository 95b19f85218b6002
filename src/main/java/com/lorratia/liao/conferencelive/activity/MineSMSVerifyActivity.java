/*
 * Verifies the user with an SMS code before a phone number change. initListeners reads the mobile
 * number from preferences and shows it. Tapping the timer button asks PhoneVerifyPresenter to send
 * a code and starts a countdown that disables the button until it finishes. showCheckCode stores
 * the returned ticket, and a verify click sends the ticket, the typed code and the mobile number
 * to verifyPhone. showPhoneVerify then opens MineChangePhoneActivity with the ticket and code, or
 * shows an error toast. The third argument passed to ButtonStateUtils is true only while the code
 * field holds exactly six characters.
 */
package com.lorratia.liao.conferencelive.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.bean.PhoneVerifyBean;
import com.lorratia.liao.conferencelive.presenter.PhoneVerifyPresenter;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.view.PhoneVerifyView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <P>描述：短信验证页面</P>
 */

public class MineSMSVerifyActivity extends BaseMvpActivity implements PhoneVerifyView {
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    @ViewInject(R.id.back_img)
    private ImageView backImageView;
    @ViewInject(R.id.m_title)
    private TextView titleView;
    @ViewInject(R.id.verify)
    private View verifyView;
    @ViewInject(R.id.common_code_timer)
    private TimerButton codeTimerButton;
    @ViewInject(R.id.common_code)
    private EditText codeEdit;
    @ViewInject(R.id.phone_number)
    private TextView phoneNumberView;
    /**
     * Set in initListeners, and used both to send the code and to verify it.
     */
    private String mobile;
    /**
     * Ticket from the latest code request. It stays empty until showCheckCode runs, and a verify
     * click does not call the presenter while it is empty.
     */
    private String ticket = "";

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
        setContentView(R.layout.activity_smsverify);
        x.view().inject(this);
        attachSwipeBack();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        titleView.setText("短信验证");
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
    }

    @Override
    protected void initData() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, not the characters. With 5 characters the third
                // argument is false, a sixth makes it true, and a seventh turns it false again.
                if (s != null&&codeEdit.length() == 6)
                    ButtonStateUtils.updateButtonState(true, true,true, verifyView, MineSMSVerifyActivity.this);
                else
                    ButtonStateUtils.updateButtonState(true, true,false, verifyView, MineSMSVerifyActivity.this);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backView.setOnClickListener(this);
        codeTimerButton.setOnClickListener(this);
        codeTimerButton.setTimeListener(new TimerButton.TickListener() {
            @Override
            public void onTick(long secondsLeft) {
                // Each tick disables the button and shows the remaining count in grey. For
                // example, 45 seconds left reads 45秒.
                codeTimerButton.setEnabled(false);
                codeTimerButton.setText(secondsLeft +"秒");
                codeTimerButton.setTextColor(ContextCompat.getColor(MineSMSVerifyActivity.this,
                        R.color.grey_button));
            }

            @Override
            public void onFinish() {
                // On finish the button is enabled again with the resend label and normal colour,
                // so the user can request another code.
                codeTimerButton.setText("重新发送");
                codeTimerButton.setEnabled(true);
                codeTimerButton.setTextColor(ContextCompat.getColor(MineSMSVerifyActivity.this,
                        R.color.button_normal));
            }
        });
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.verify:
                InputUtils.hideSoftInput(MineSMSVerifyActivity.this);
                // An empty ticket means showCheckCode has not stored one. In that case the same
                // toast as for a wrong code is shown, and no request is made.
                if(!TextUtils.isEmpty(ticket))
                    ((PhoneVerifyPresenter) getPresenter()).verifyPhone(ticket, codeEdit.getText() + "", mobile);
                else
                    InputUtils.showToastAboveView(verifyView,this,"短信验证码错误");
                break;
            case R.id.common_code_timer:
                ((PhoneVerifyPresenter) getPresenter()).sendCheckCode(mobile);
                // The countdown starts as soon as the request is issued, independent of the
                // presenter's result.
                codeTimerButton.startCountDown();
                break;
        }
    }

    @Override
    protected void initListeners() {
        // Read from "MOBILE", the key MineSecurityActivity writes the server mobile to; an
        // empty value is still passed to sendCheckCode and verifyPhone.
        mobile = AppPrefs.getPreferences(this).getString("MOBILE","");
        AppPrefs.getPreferences(this).getString("ACCESS_TOKEN","");
        if(TextUtils.isEmpty(mobile)){
            phoneNumberView.setText("");
        }else {
            phoneNumberView.setText(mobile);
        }
    }

    @Override
    protected void initViews() {

    }

    public PhoneVerifyView getView() {
        return this;
    }

    public PhoneVerifyPresenter buildPresenter() {
        return new PhoneVerifyPresenter(this);
    }

    @Override
    public void showMessage(String msg) {
        InputUtils.showToastAboveView(verifyView,this,msg);
    }

    @Override
    public void hideProgress() {
        InputUtils.showResToastAboveView(verifyView,this,R.string.net_error_hint);
    }

    @Override
    public void showCheckCode(CheckCodeBean codeBean) {
        // Replaces any earlier ticket, so verification always uses the ticket from the latest code
        // request.
        ticket = codeBean.getTicket();
    }

    @Override
    public void showPhoneVerify(String ticket,String checkCode,PhoneVerifyBean codeBean) {
        // The ticket parameter shadows the field: the bundle gets the ticket and code the
        // presenter passed back. TYPE "SMS" tells this route apart from the password route into
        // MineChangePhoneActivity.
        if( codeBean.is_validated()){
            Bundle bundle = new Bundle();
            bundle.putString("TYPE","SMS");
            bundle.putString("TOKEN_TICKET",ticket);
            bundle.putString("TOKEN_CHECK_CODE",checkCode);
            startActivityWithBundle(MineChangePhoneActivity.class,bundle,R.anim.activity_start);
         }else {
            InputUtils.showToastAboveView(verifyView,this,"短信验证码错误");
         }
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in initParams, so the collector's registration ends when this
        // activity is destroyed.
        ActivityCollector.removeActivity(this);
    }

}
