/*
 * Lets the user replace the account phone number: it requests an SMS code for the new number, then
 * submits through a RegisterPresenter. The intent's TYPE picks the submit call. "SMS" sends the
 * two token extras through forgetAccount, and "PW" sends the PASSWORD extra through modifyAccount.
 * Watchers keep phoneValid and codeValid current for the commit button, and the timer button sends
 * checkCode while counting down. showCheckCode stores the ticket that commit requires.
 * onCountdownFinish saves the new number under MOBILE, calls ActivityCollector.finishAll and
 * broadcasts REFRESH_USER_INFO.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.SharedPreferences;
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
import com.lorratia.liao.conferencelive.presenter.RegisterPresenter;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.RegexUtils;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.view.CheckCodeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class MineChangePhoneActivity extends BaseMvpActivity implements CheckCodeView {
    @ViewInject(R.id.commit)
    private View commitButton;
    @ViewInject(R.id.m_title)
    private TextView titleText;
    @ViewInject(R.id.back)
    private View backButton;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    @ViewInject(R.id.common_code_timer)
    private TimerButton codeTimerButton;
    @ViewInject(R.id.common_user_name)
    private EditText userNameInput;
    @ViewInject(R.id.common_clear_user_name)
    private ImageView clearUserNameButton;
    /*验证码输入*/
    @ViewInject(R.id.common_code)
    private EditText codeInput;

    /**
     * Read from the TYPE extra. It must be non-null, since a switch on a null String throws
     * NullPointerException in both initData and the commit click.
     */
    String type;
    String password = "";
    String tokenTicket = "";
    String tokenCheckCode = "";
    /**
     * Captured at commit time so onCountdownFinish can store it; null if that callback runs before
     * any commit.
     */
    private String userName;
    /**
     * Never changed in this class, so it is always passed as true to updateButtonState.
     */
    private boolean initialValid = true;
    private boolean phoneValid = false;
    private boolean codeValid = false;
    /**
     * Null until showCheckCode delivers a bean; commit refuses to submit while it is empty.
     */
    private String ticket;
    @Override
    public BasePresenter createPresenter() {
        return createChangePhonePresenter();
    }

    @Override
    public MvpView createView() {
        return getChangePhoneView();
    }

    @Override
    public void showMessage(String msg) {
        InputUtils.showToastAboveView(commitButton, MineChangePhoneActivity.this, msg);
    }

    @Override
    public void hideProgress() {
        InputUtils.showResToastAboveView(commitButton, MineChangePhoneActivity.this,R.string.net_error_hint);
    }

    @Override
    protected void initListeners() {
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clearUserNameButton != null) {
                    if (userNameInput.length() > 0) {
                        clearUserNameButton.setVisibility(View.VISIBLE);
                    } else {
                        clearUserNameButton.setVisibility(View.INVISIBLE);
                    }
                }
                // Validity is recomputed from the whole current text on each edit and passed with
                // the other two flags, so the button state always uses all three.
                if (s != null) {
                    phoneValid = RegexUtils.isPhoneNumber(s + "");
                } else {
                    phoneValid = false;
                }
                ButtonStateUtils.updateButtonState(initialValid,phoneValid,codeValid,commitButton,MineChangePhoneActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Valid only at exactly six characters: 5 or 7 fail, and no digit check is made
                // here.
                if(s!=null && codeInput.length()==6) {
                    codeValid = true;
                }else {
                    codeValid = false;
                }
                ButtonStateUtils.updateButtonState(initialValid,phoneValid,codeValid,commitButton,MineChangePhoneActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearUserNameButton.setOnClickListener(this);
        codeTimerButton.setOnClickListener(this);
        // Each tick disables the button and shows the remaining seconds in grey; onFinish
        // re-enables it with resend text in the normal colour.
        codeTimerButton.setTimeListener(new TimerButton.TickListener() {
            @Override
            public void onTick(long time) {
                codeTimerButton.setEnabled(false);
                codeTimerButton.setText(time + "秒");
                codeTimerButton.setTextColor(ContextCompat.getColor(MineChangePhoneActivity.this, R.color.grey_button));
            }

            @Override
            public void onFinish() {
                codeTimerButton.setText("重新发送");
                codeTimerButton.setEnabled(true);
                codeTimerButton.setTextColor(ContextCompat.getColor(MineChangePhoneActivity.this, R.color.button_normal));
            }
        });
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extras bundle must exist and carry TYPE. Any other TYPE value leaves the tokens and
        // password at their defaults, and commit then calls neither presenter method.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("TYPE");
        switch (type) {
            case "SMS":
                // "SMS" carries two token values for forgetAccount; "PW" carries only the
                // password used by modifyAccount.
                tokenTicket = bundle.getString("TOKEN_TICKET");
                tokenCheckCode = bundle.getString("TOKEN_CHECK_CODE");
                break;
            case "PW":
                password = bundle.getString("PASSWORD");
                break;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_change_phone);
        x.view().inject(this);
        attachSwipeBack();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        titleText.setText("修改手机号码");
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.common_clear_user_name://清除用户名输入
                userNameInput.setText("");
                break;
            //验证码
            case R.id.common_code_timer:
                // The phone number is validated again at click time rather than read from
                // phoneValid. The countdown starts before checkCode is sent.
                if (TextUtils.isEmpty(userNameInput.getText())) {
                    InputUtils.showToastAboveView(commitButton, MineChangePhoneActivity.this, "用户名不能为空");
                } else if (!RegexUtils.isPhoneNumber(userNameInput.getText() + "")) {
                    InputUtils.showToastAboveView(commitButton, MineChangePhoneActivity.this, "请输入正确手机号");
                } else {
                    codeTimerButton.startCountDown();
                    ((RegisterPresenter)getPresenter()).checkCode(userNameInput.getText()+"");
                }
                break;
            case R.id.commit:
                InputUtils.hideSoftInput(this);
                // Only the presence of a ticket is checked here; the code and phone are sent as
                // typed, without re-checking their formats.
                if(TextUtils.isEmpty(ticket)) {
                    InputUtils.showToastAboveView(commitButton, MineChangePhoneActivity.this, "短信验证码错误");
                }else {
                    // Saved before the request so onCountdownFinish stores the number that was
                    // actually submitted.
                    userName = userNameInput.getText()+"";
                    switch (type) {
                        case "SMS":
                            ((RegisterPresenter) getPresenter()).forgetAccount(userNameInput.getText() + "", ticket, codeInput.getText() + "", tokenTicket, tokenCheckCode);
                            break;
                        case "PW":
                            ((RegisterPresenter) getPresenter()).modifyAccount(userNameInput.getText() + "", password, ticket, codeInput.getText() + "");
                            break;
                    }
                }
                break;
        }
    }

    public CheckCodeView getChangePhoneView() {
        return this;
    }

    public RegisterPresenter createChangePhonePresenter() {
        return new RegisterPresenter(this);
    }

    @Override
    public void showCheckCode(CheckCodeBean bean) {
        // bean must be non-null. Each code request replaces the ticket, so commit uses the latest
        // one received.
        ticket = bean.getTicket();
    }

    @Override
    public void onCountdownFinish() {
        // The new number is committed synchronously under MOBILE before finishAll closes the
        // collected activities and the refresh broadcast is sent.
        SharedPreferences preferences = AppPrefs.getPreferences(MineChangePhoneActivity.this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MOBILE", userName);
        editor.commit();
        InputUtils.showToastAboveView(commitButton,MineChangePhoneActivity.this,"修改成功");
        ActivityCollector.finishAll();
        overridePendingTransition(0, R.anim.activity_end);
        BroadcastUtils.sendActionBroadcast(this,"REFRESH_USER_INFO");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the collector list that initParams added it to.
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟服务统计
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟服务统计
    }
}
