/*
 * Confirms the phone number stored in preferences by SMS before a pay password is set. The timer
 * button asks PhoneVerifyPresenter to send a code and starts a countdown, and the presenter
 * answers through showCheckCode, which stores the ticket. The verify action sends that ticket, the
 * typed code and the number to verifyPhone. showPhoneVerify then opens MinePurseAddFirstPwActivity
 * with the ticket and code when the response marks them valid. The ticket field carries state
 * between these calls, so a code must be requested before verifying can proceed.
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
import com.lorratia.liao.conferencelive.utils.NetworkUtils;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.view.PhoneVerifyView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;

public class MinePaySMSVerifyActivity extends BaseMvpActivity implements PhoneVerifyView {
    @ViewInject(R.id.m_title)
    private TextView titleText;
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    @ViewInject(R.id.common_code_timer)
    private TimerButton timerButton;
    @ViewInject(R.id.common_code)
    private EditText codeEditText;
    @ViewInject(R.id.phone_number)
    private TextView phoneNumberText;
    @ViewInject(R.id.verify)
    private View verifyView;

    private String mobile;
    /**
     * The ticket starts empty, so onViewClicked refuses to verify until showCheckCode has replaced
     * it with the ticket from a send-code response.
     */
    private String ticket = "";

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
        InputUtils.showToastAboveView(verifyView, this, msg);
    }

    @Override
    public void hideProgress() {
        // hideProgress is reused to report network failure, so each call shows the net_error_hint
        // toast rather than hiding anything.
        InputUtils.showResToastAboveView(verifyView, this, R.string.net_error_hint);
    }

    @Override
    protected void initListeners() {
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The third flag is true only when the field holds exactly six characters. For
                // example, five or seven characters pass false. The field's current length is
                // read, not the length of s.
                if (s != null && codeEditText.length() == 6) {
                    ButtonStateUtils.updateButtonState(true, true,
                            true, verifyView, MinePaySMSVerifyActivity.this);
                } else {
                    ButtonStateUtils.updateButtonState(true, true,
                            false, verifyView, MinePaySMSVerifyActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backView.setOnClickListener(this);
        timerButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The number comes from the saved MOBILE preference. When nothing is stored it is an
        // empty string, and that same value is what sendCheckCode and verifyPhone receive.
        mobile = AppPrefs.getPreferences(this).getString("MOBILE", "");
        if (TextUtils.isEmpty(mobile)) {
            phoneNumberText.setText("");
        } else {
            phoneNumberText.setText(mobile);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_smsverify);
        org.xutils.x.view().inject(this);
        attachSwipeBack();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        titleText.setText("验证手机号");
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                this.overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.verify:
                InputUtils.hideSoftInput(MinePaySMSVerifyActivity.this);
                // An empty ticket means showCheckCode has not supplied one yet. In that case
                // nothing is sent to the presenter and only the error toast appears.
                if (TextUtils.isEmpty(ticket)) {
                    InputUtils.showToastAboveView(verifyView, this, "短信验证码错误");
                    return;
                } else {
                    ((PhoneVerifyPresenter) getPresenter()).verifyPhone(ticket, codeEditText.getText() + "", mobile);
                }
                break;
            case R.id.common_code_timer:
                // Without a network the method returns before sendCheckCode, so no code is
                // requested and the countdown does not start.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    InputUtils.showResToastAboveView(verifyView, this, R.string.net_error_hint);
                    return;
                }
                ((PhoneVerifyPresenter) getPresenter()).sendCheckCode(mobile);
                // 开始计时
                timerButton.startCountDown();
                // The listener is attached right after the countdown starts. Each tick disables
                // the button and shows the remaining seconds, so no new code can be requested
                // until onFinish re-enables it with the resend label.
                timerButton.setTimeListener(new TimerButton.TickListener() {
                    @Override
                    public void onTick(long time) {
                        timerButton.setEnabled(false);
                        timerButton.setText(time + "秒");
                        timerButton.setTextColor(ContextCompat.getColor(MinePaySMSVerifyActivity.this, R.color.grey_button));
                    }

                    @Override
                    public void onFinish() {
                        timerButton.setText("重新发送");
                        timerButton.setEnabled(true);
                        timerButton.setTextColor(ContextCompat.getColor(MinePaySMSVerifyActivity.this, R.color.button_normal));
                    }
                });
                break;
            default:
                break;
        }
    }

    public PhoneVerifyView getView() {
        return this;
    }

    /**
     * The casts to PhoneVerifyPresenter in onViewClicked rely on createPresenter returning this
     * instance.
     */
    public PhoneVerifyPresenter newPresenter() {
        return new PhoneVerifyPresenter(this);
    }

    @Override
    public void showCheckCode(CheckCodeBean bean) {
        // A later send-code response overwrites this value, so verifyPhone always receives the
        // most recent ticket.
        ticket = bean.getTicket();
    }

    @Override
    public void showPhoneVerify(String ticket, String checkCode, PhoneVerifyBean bean) {
        // The bundle takes the ticket and code passed into this method, not the fields. The keys
        // TOKEN_TICKET and TOKEN_CHECK_CODE must match the ones
        // MinePurseAddFirstPwActivity.initData reads.
        if (bean.is_validated()) {
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN_TICKET", ticket);
            bundle.putString("TOKEN_CHECK_CODE", checkCode);
            startActivityWithBundle(MinePurseAddFirstPwActivity.class, bundle, R.anim.activity_start);
        } else {
            InputUtils.showToastAboveView(verifyView, this, "短信验证码错误");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
