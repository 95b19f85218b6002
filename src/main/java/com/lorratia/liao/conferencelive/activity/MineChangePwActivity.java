/*
 * Lets a user whose phone number is stored in the app preferences set a new login password through
 * an SMS code. Pressing the timer button calls ResetPasswordPresenter.checkCode with that number
 * and starts a countdown, and the presenter later hands a CheckCodeBean to showCheckCode, whose
 * ticket is kept. Two text watchers recompute the password and code flags on every edit and let
 * ButtonStateUtils update the commit button. A commit click checks the fields again and sends
 * phone, password, ticket and code to resetPassword. The presenter reports back through
 * showMessage, hideProgress and showSmsMessage, and the last of these closes the screen.
 */
package com.lorratia.liao.conferencelive.activity;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.presenter.ResetPasswordPresenter;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.NetworkUtils;
import com.lorratia.liao.conferencelive.utils.RegexUtils;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.view.SmsCodeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码
 */

public class MineChangePwActivity extends BaseMvpActivity implements SmsCodeView {

    @ViewInject(R.id.m_title)
    private TextView titleView;
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    @ViewInject(R.id.back_img)
    private ImageView backImageView;

    @ViewInject(R.id.common_code_timer)
    private TimerButton codeTimerButton;
    @ViewInject(R.id.common_pw)
    private EditText passwordEditText;
    @ViewInject(R.id.common_pw_is_show)
    private ImageView passwordShowImage;
    @ViewInject(R.id.common_change_pw_state)
    private View changePwStateView;
    @ViewInject(R.id.common_code)
    private EditText codeEditText;
    @ViewInject(R.id.commit)
    private View commitView;
    @ViewInject(R.id.root_layout)
    private View rootLayout;
    @ViewInject(R.id.phone_number)
    private TextView phoneNumberView;
    /**
     * Y position used for every toast here; it stays 0 until the runnable posted in onResume has
     * run, so an earlier toast appears at offset 0.
     */
    private int toastYOffset = 0;
    /**
     * Empty until showCheckCode stores one; a commit while it is still empty shows "验证码错误" and
     * sends nothing.
     */
    private String ticket = "";

    /**
     * ButtonStateUtils combines these three flags into the commit button state. The phone number
     * comes from the preferences, so phoneValid is never changed in this class and stays true.
     */
    private boolean pwValid = false;
    private boolean phoneValid = true;
    private boolean codeValid = false;


    /**
     * Returns a ResetPasswordPresenter, and onViewClicked casts getPresenter() to that type, so
     * the two must stay in step.
     */
    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public MvpView createView() {
        return getView();
    }

    public SmsCodeView getView() {
        return this;
    }

    public ResetPasswordPresenter buildPresenter() {
        return new ResetPasswordPresenter(this);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        changePwStateView.setOnClickListener(this);
        // Runs on every edit of the password field and keeps pwValid and the commit button in line
        // with the current text.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide toggle is visible only while there is text to reveal; INVISIBLE
                // rather than GONE keeps its space in the layout.
                if (changePwStateView != null) {
                    if (passwordEditText.length() > 0)
                        changePwStateView.setVisibility(View.VISIBLE);
                    else
                        changePwStateView.setVisibility(View.INVISIBLE);
                }
                if (s != null) {
                    // Concatenating with "" turns the CharSequence into a String; the whole text
                    // is checked again on each change, so deleting one character can flip the flag
                    // back to false.
                    pwValid = RegexUtils.isValidPassword("" + s);
                } else {
                    pwValid = false;
                }
                ButtonStateUtils.updateButtonState(pwValid, phoneValid, codeValid, commitView, MineChangePwActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked while typing, so any 6 characters enable the flag;
                // the contents are checked later by RegexUtils.isVerifyCode when commit is
                // pressed.
                if (s != null && codeEditText.length() == 6) {
                    codeValid = true;
                } else {
                    codeValid = false;
                }
                ButtonStateUtils.updateButtonState(pwValid, phoneValid, codeValid, commitView, MineChangePwActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeTimerButton.setOnClickListener(this);
        // A touch on the background hides the soft keyboard; returning false leaves the event
        // unconsumed, so normal touch handling still goes on.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputUtils.hideSoftInput(MineChangePwActivity.this);
                }
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Posted so it runs after layout, when the measured height is known. Example: view
        // offset 1200px, button 120px and 20dp = 60px at density 3 give an offset of 1020.
        commitView.post(new Runnable() {
            @Override
            public void run() {
                int viewOffset = DisplayUtils.getViewOffset(commitView, MineChangePwActivity.this);
                toastYOffset = viewOffset - commitView.getMeasuredHeight() - DisplayUtils.dpToPx(MineChangePwActivity.this, 20);
            }
        });
        // The analytics onResume/onPause calls come in pairs so that time on this page is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initListeners() {
        // The phone number comes from the stored MOBILE preference. If it is missing, the view
        // is empty and the timer click shows "用户名不能为空".
        String phoneNumber = AppPrefs.getPreferences(this).getString("MOBILE", "");
        phoneNumberView.setText(phoneNumber);
    }

    /**
     * init your views
     */
    @Override
    protected void initViews() {
        InputUtils.setPasswordInputType(passwordEditText);
        passwordEditText.setHint("请输入6-18位字母或数字");
    }

    @Override
    protected void initParams() {
        // The layout has to be set before injection, because x.view().inject looks the views up in
        // it.
        setContentView(R.layout.activity_change_pw);
        x.view().inject(this);
    }

    @Override
    protected void initToolbar() {
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
        titleView.setText("忘记密码");
        attachSwipeBack();
    }


    /**
     * 处理单击事件
     */
    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.commit:
                InputUtils.hideSoftInput(this);
                // An empty phone, code or password does nothing and shows no message. If any of
                // the three regex checks fails, nothing is sent and no message appears either.
                if (!TextUtils.isEmpty(phoneNumberView.getText())
                        && !TextUtils.isEmpty(codeEditText.getText())
                        && !TextUtils.isEmpty(passwordEditText.getText())) {
                    if (TextUtils.isEmpty(ticket)) {
                        ToastUtils.INSTANCE.showToastAt(this, "验证码错误", toastYOffset);
                    } else if (RegexUtils.isPhoneNumber("" + phoneNumberView.getText())
                            && RegexUtils.isVerifyCode("" + codeEditText.getText())
                            && RegexUtils.isValidPassword("" + passwordEditText.getText())) {
                        ((ResetPasswordPresenter) getPresenter()).resetPassword("" + phoneNumberView.getText(),
                                "" + passwordEditText.getText(), ticket,
                                "" + codeEditText.getText());
                    }
                }
                break;
            case R.id.back:
                InputUtils.hideSoftInput(this);
                this.finish();
                // The exit animation is set after finish, so the screen closes with
                // R.anim.activity_end.
                setExitAnimation(R.anim.activity_end);
                break;

            case R.id.common_code_timer:
                // Each check that fails has its own toast: "用户名不能为空" for an empty number,
                // "请输入正确手机号" for a wrong format, and the network hint when offline.
                if (!TextUtils.isEmpty(phoneNumberView.getText())) {
                    if (RegexUtils.isPhoneNumber("" + phoneNumberView.getText())) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            ((ResetPasswordPresenter) getPresenter()).checkCode("" + phoneNumberView.getText());
                            codeTimerButton.setTimeListener(new TimerButton.TickListener() {
                                @Override
                                public void onTick(long secondsLeft) {
                                    // The button stays disabled on every tick so that no second
                                    // code can be requested during the countdown; onFinish turns
                                    // it back on as "重新发送".
                                    codeTimerButton.setEnabled(false);
                                    codeTimerButton.setText(secondsLeft + "秒");
                                    codeTimerButton.setTextColor(ContextCompat.getColor(MineChangePwActivity.this, R.color.grey_button));
                                }

                                @Override
                                public void onFinish() {
                                    codeTimerButton.setText("重新发送");
                                    codeTimerButton.setEnabled(true);
                                    codeTimerButton.setTextColor(ContextCompat.getColor(MineChangePwActivity.this, R.color.button_normal));
                                }
                            });
                            codeTimerButton.startCountDown();
                        } else {
                            ToastUtils.INSTANCE.showResToastAt(this, R.string.net_error_hint, toastYOffset);
                        }
                    } else {
                        ToastUtils.INSTANCE.showToastAt(this, "请输入正确手机号", toastYOffset);
                    }
                } else {
                    ToastUtils.INSTANCE.showToastAt(this, "用户名不能为空", toastYOffset);
                }
                break;
            case R.id.common_change_pw_state:
                InputUtils.togglePasswordVisibility(passwordShowImage, passwordEditText);
                break;
        }
    }

    @Override
    public void showMessage(String str) {
        ToastUtils.INSTANCE.showToastAt(this, str, toastYOffset);
    }

    @Override
    public void hideProgress() {
        // Here the presenter's hideProgress call only shows the network error hint at the same
        // offset.
        ToastUtils.INSTANCE.showResToastAt(this, R.string.net_error_hint, toastYOffset);
    }

    @Override
    public void showCheckCode(CheckCodeBean checkCodeBean) {
        // Keeps the ticket from the code response for the next resetPassword call; a later code
        // request replaces it.
        ticket = checkCodeBean.getTicket();
    }


    @Override
    public void showSmsMessage(String str) {
        // The text passed in is not shown. A fixed "修改成功" toast appears, then the screen closes
        // with the exit animation.
        ToastUtils.INSTANCE.showToast(this, "修改成功");
        finish();
        overridePendingTransition(0, R.anim.activity_end);
    }
}
