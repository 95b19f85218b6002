/*
 * Registration screen in an MVP setup: it creates a RegisterPresenter3 bound to itself as the
 * PhoneCheckView, and the presenter reports back through showPhoneExist, showCheckCode,
 * showRegisterResult, showMessage and hideProgress. The flow is a phone existence check, then
 * sending a code with a countdown, then registering with the phone number, password, the ticket
 * stored from the code step and the typed code. Text watchers keep three validity flags in step
 * with the inputs and pass all three to ButtonStateUtils after every change to update the register
 * button. On success the returned token is saved in shared preferences and the user info screen
 * opens.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.bean.CheckPhoneIsexistBeen;
import com.lorratia.liao.conferencelive.bean.RegisterBean;
import com.lorratia.liao.conferencelive.presenter.RegisterPresenter3;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.NetworkUtils;
import com.lorratia.liao.conferencelive.utils.RegexUtils;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.view.PhoneCheckView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：注册账号
 */
public class RegisterActivity extends BaseMvpActivity implements PhoneCheckView {

    /**
     * The ViewInject fields are filled by x.view().inject(this) in initParams and stay null until
     * then.
     */
    @ViewInject(R.id.common_user_name)
    private EditText userNameInput;

    @ViewInject(R.id.common_clear_user_name)
    private ImageView clearUserNameButton;

    @ViewInject(R.id.common_pw)
    private EditText  passwordInput;

    @ViewInject(R.id.common_pw_is_show)
    private ImageView  showPasswordButton;

    @ViewInject(R.id.common_change_pw_state)
    private View  changePwStateButton;

    @ViewInject(R.id.common_code)
    private EditText codeInput;

    @ViewInject(R.id.common_code_timer)
    private TimerButton codeTimerButton;

    @ViewInject(R.id.register)
    private View registerButton;

    @ViewInject(R.id.back)
    private View backButton;

    @ViewInject(R.id.back_text)
    private TextView backText;

    @ViewInject(R.id.back_img)
    private ImageView backIcon;

    @ViewInject(R.id.root_layout)
    private View rootLayout;
    /**
     * Overwritten by each phone check result in showPhoneExist.
     */
    private boolean phoneExists;

    /** 网络请求ticket */
    private String ticket = "";
    /** 密码输入正确标识 */
    private boolean passwordValid = false;
    /** 用户名输入正确标识 */
    private boolean userNameValid = false;
    /** 验证码输入正确标识 */
    private boolean codeValid = false;
    /**用于配置网络错误等Toast显示位置*/
    private int toastYOffset=0;

    /**
     * 本地存储
     */
    private SharedPreferences prefs;

    /**
     * 创建注册对象
     */
    @Override
    public BasePresenter createPresenter() {
        // The base class obtains the presenter here. onViewClicked and showPhoneExist later cast
        // getPresenter() back to RegisterPresenter3, so the two must match.
        return createRegisterPresenter();
    }

    /**
     * 获取IV接口（实现类）
     */
    @Override
    public MvpView createView() {
        // Returns this activity, so the presenter's results arrive in the PhoneCheckView callbacks
        // below.
        return getRegisterView();
    }

    /**
     * @return IV接口（实现类）
     */
    public PhoneCheckView getRegisterView() {
        return this;
    }

    /**
     * 创建注册Presenter实现类
     */
    public RegisterPresenter3 createRegisterPresenter(){
        return new RegisterPresenter3(this);
    }

    @Override
    protected void initData() {
        // 设置点击事件
        clearUserNameButton.setOnClickListener(this);
        // onViewClicked switches on these same view ids.
        codeTimerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        changePwStateButton.setOnClickListener(this);

        //编辑框监听事件
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //提起清除
                if (clearUserNameButton != null) {
                    // The clear icon is visible only while the field holds text; INVISIBLE keeps
                    // its layout space so the row does not shift.
                    if (userNameInput.length() > 0) {
                        clearUserNameButton.setVisibility(View.VISIBLE);
                    } else {
                        clearUserNameButton.setVisibility(View.INVISIBLE);
                    }
                }

                //更新注册可用标识
                if (userNameInput.getText() != null) {
                    // The flag is recomputed from the full current text on every change, using
                    // RegexUtils.isPhoneNumber.
                    userNameValid = RegexUtils.isPhoneNumber("" + s);
                } else {
                    userNameValid = false;
                }
                // All three flags are passed on every keystroke, so the button reflects the latest
                // state of all three inputs together.
                ButtonStateUtils.updateButtonState(passwordValid, userNameValid,codeValid, registerButton, RegisterActivity.this);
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

                // Only the length is checked here: exactly six characters makes the code valid, so
                // "12345" or "1234567" leave codeValid false.
                if(s != null && codeInput.length()==6){
                    codeValid = true;
                }else {
                    codeValid = false;
                }
                ButtonStateUtils.updateButtonState(passwordValid, userNameValid, codeValid,registerButton, RegisterActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //编辑框监听事件
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //提起清除
                if (changePwStateButton != null) {
                    // The password visibility toggle is shown only while the password field holds
                    // text.
                    if (passwordInput.length() > 0) {
                        changePwStateButton.setVisibility(View.VISIBLE);
                    } else {
                        changePwStateButton.setVisibility(View.INVISIBLE);
                    }
                }
                //更新注册可用标识
                if (passwordInput.getText() != null) {
                    // Validity follows RegexUtils.isValidPassword on the whole current text.
                    passwordValid = RegexUtils.isValidPassword("" + s);
                } else {
                    passwordValid = false;
                }
                ButtonStateUtils.updateButtonState(passwordValid, userNameValid, codeValid ,registerButton, RegisterActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initListeners() {
        //设置传递过来的用户名到输入框
        String userName = getIntent().getExtras().getString("UserName");
        if (userName!=null) {
            // The explicit recompute below sets userNameValid whether or not the user name watcher
            // has fired for this setText.
            userNameInput.setText(userName);
            // Puts the caret after the prefilled text.
            userNameInput.setSelection(userName.length());
            if (userNameInput.getText() != null) {
                userNameValid = RegexUtils.isPhoneNumber(userNameInput.getText() + "");
            } else {
                userNameValid = false;
            }
            ButtonStateUtils.updateButtonState(passwordValid, userNameValid, codeValid, registerButton, this);
        }
    }

    @Override
    protected void initViews() {
        InputUtils.setPasswordInputType(passwordInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //测量注册按钮距屏幕高度，以最适合显示网络错误的高度
        registerButton.post(new Runnable() {
            @Override
            public void run() {
                int offset = DisplayUtils.getViewOffset(registerButton, RegisterActivity.this);
                int buttonHeight = registerButton.getMeasuredHeight();
                int margin = DisplayUtils.dpToPx(RegisterActivity.this, 20);
                toastYOffset=offset-buttonHeight-margin;
            }
        });
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void initParams() {
        //设置界面
        setContentView(R.layout.activity_register);
        //为Activity注入view
        x.view().inject(this);
        //弹出输入法时滚动显示注册按钮
        InputUtils.bindKeyboardScroll(rootLayout,registerButton);
        //管理acitvity
        ActivityCollector.addActivity(this);
        //屏幕左滑动关闭Activity
        attachSwipeBack();
        //点击空白处隐藏虚拟键盘
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN hides the keyboard; returning false leaves the event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //输入法管理器
                    InputUtils.hideSoftInput(RegisterActivity.this);
                }
                return false;
            }
        });
        //从AppPrefs中获取SharedPreferences值
        prefs=AppPrefs.getPreferences(this);
    }

    @Override
    protected void initToolbar() {
        backIcon.setImageResource(R.drawable.back);
        backText.setText("返回");
    }

    /**
     * 点击事件监听
     * @param v    view
     */
    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            //点击清除用户名按钮
            case R.id.common_clear_user_name:
                // Setting empty text fires the watcher, which hides the clear icon and sets
                // userNameValid to false.
                userNameInput.setText("");
                break;
            //点击改变密码可见按钮
            case R.id.common_change_pw_state:
                InputUtils.togglePasswordVisibility(showPasswordButton, passwordInput);
                break;
            //点击请求验证码
            case R.id.common_code_timer:
                // A non-empty, valid phone number goes to the presenter's existence check; the
                // code itself is sent later, in showPhoneExist, and only when the number is not
                // registered.
                if (!TextUtils.isEmpty(userNameInput.getText())) {
                    if (RegexUtils.isPhoneNumber(userNameInput.getText() + "")) {
                        //检查手机号是否已经注册过
                        ((RegisterPresenter3) getPresenter()).checkPhoneExists(userNameInput.getText().toString());
                    } else {
                        ToastUtils.INSTANCE.showToastAt(RegisterActivity.this, "请输入正确手机号", toastYOffset);
                    }
                } else {
                    ToastUtils.INSTANCE.showToastAt(RegisterActivity.this, "用户名不能为空", toastYOffset);
                }
                break;
            //点击注册
            case R.id.register:
                InputUtils.hideSoftInput(RegisterActivity.this);
                // Registration proceeds only when all three fields are non-empty and the phone,
                // code (isVerifyCode) and password checks all pass; a failed regex check shows no
                // message. The ticket sent is whatever showCheckCode stored, or "" if no code
                // response has arrived.
                if (!TextUtils.isEmpty(userNameInput.getText()) && !TextUtils.isEmpty(codeInput.getText()) && !TextUtils.isEmpty(passwordInput.getText())) {
                    if (TextUtils.isEmpty(codeInput.getText())) {
                        InputUtils.showToastAboveView(registerButton, RegisterActivity.this, "验证码错误");
                    } else {
                        if (RegexUtils.isPhoneNumber("" + userNameInput.getText())) {
                            if (RegexUtils.isVerifyCode("" + codeInput.getText())) {
                                if (RegexUtils.isValidPassword("" + passwordInput.getText())) {
                                    //注册
                                    String userName = "" + userNameInput.getText();
                                    String password="" + passwordInput.getText();
                                    String codeNumber = "" + codeInput.getText();
                                    ((RegisterPresenter3) getPresenter()).register(userName,password,ticket,codeNumber);
                                }
                            }

                        }
                    }
                }
                break;
            //点击返回图标
            case R.id.back:
                InputUtils.hideSoftInput(this);
                this.finish();
                //注册退出动画
                setExitAnimation(R.anim.activity_end);
                break;
        }
    }


    /**
     * 显示信息
     * @param message    String
     */
    @Override
    public void showMessage(String message) {
        // The message "1001" gets the same registered-phone dialog as showPhoneExist, and OK leads
        // to login and closes this screen. Any other non-null message is shown as a toast above
        // the register button; null is ignored.
        if (message != null) {
            if (message.equals("1001")) {
                final TwoButtonDialog confirmDialog = new TwoButtonDialog(this);
                TextView titleView = confirmDialog.getTitleView();
                TextView contentView = confirmDialog.getContentView();
                titleView.setText("提示");
                contentView.setText("您的手机已经注册，是否立即前往登录?");
                confirmDialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                    @Override
                    public void onOkClick(View v) {
                        confirmDialog.dismiss();
                        //启动登陆界面
                        launchActivity(LoginActivity.class, R.anim.activity_start);
                        // 退出当前界面
                        finish();
                    }
                });
                confirmDialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                    @Override
                    public void onCancelClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            } else {
                InputUtils.showToastAboveView(registerButton, this, message);
            }
        }
    }

    /**
     * 显示网络错误提示
     */
    @Override
    public void hideProgress() {
        // Shows the network error hint string at the offset measured in onResume.
        ToastUtils.INSTANCE.showResToastAt(RegisterActivity.this, R.string.net_error_hint, toastYOffset);
    }

    /**
     * 显示检查Code信息
     * @param bean    CheckCodeBean
     */
    @Override
    public void showCheckCode(CheckCodeBean bean) {
        //接口调用成功，获取ticket
        ticket = bean.getTicket();
    }

    /**
     * 注册不关闭，需要进一步完善用户信息
     * @param bean    RegisterBean
     */
    @Override
    public void showRegisterResult(RegisterBean bean) {
        // A null bean is ignored. The token is saved under "ACCESS_TOKEN" with commit, which
        // writes synchronously, so it is stored before the next screen starts.
        if (bean != null) {
            // 保存注册返回的token
            SharedPreferences.Editor editor=prefs.edit();
            editor.putString("ACCESS_TOKEN",bean.getToken());
            editor.commit();
            ToastUtils.INSTANCE.showToastAt(RegisterActivity.this, "注册成功", toastYOffset);
            Bundle bundle=new Bundle();
            // The user info screen receives "REGISTER" under the key "TYE", and this activity
            // stays open.
            bundle.putString("TYE","REGISTER");
            startActivityWithBundle(PerfectUserInfoActivity.class, bundle, R.anim.activity_start);
        }
    }

    /**
     * 显示手机号是否存在
     * @param bean    CheckPhoneIsexistBeen
     */
    @Override
    public void showPhoneExist(CheckPhoneIsexistBeen bean) {
        //判断是否存在
        phoneExists = bean.isIs_exist();
        // When the phone is registered, no code is sent; the user chooses between going to login
        // and staying here.
        if (phoneExists) {
            //账号存在，提示前往登录
            final TwoButtonDialog confirmDialog = new TwoButtonDialog(this);
            TextView titleView = confirmDialog.getTitleView();
            TextView contentView = confirmDialog.getContentView();
            titleView.setText("提示");
            contentView.setText("您的手机已经注册，是否立即前往登录?");
            confirmDialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                @Override
                public void onOkClick(View v) {
                    confirmDialog.dismiss();
                    //启动登陆界面
                    launchActivity(LoginActivity.class, R.anim.activity_start);
                    // 退出当前界面
                    finish();
                }
            });
            confirmDialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                @Override
                public void onCancelClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        } else {
            // Without a network only the error toast appears. Otherwise the countdown starts right
            // after the send call, without waiting for the presenter's response.
            if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                //发送验证码并开始倒计时
                ((RegisterPresenter3) getPresenter()).sendCheckCode("" + userNameInput.getText());
                codeTimerButton.setTimeListener(new TimerButton.TickListener() {
                    @Override
                    public void onTick(long secondsLeft) {
                        // Each tick disables the button and shows the seconds left in grey; for
                        // example, 59 shows "59秒".
                        codeTimerButton.setEnabled(false);
                        codeTimerButton.setText(secondsLeft + "秒");
                        codeTimerButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.grey_button));

                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the button is enabled again with the resend
                        // label and the normal color.
                        codeTimerButton.setText("重新发送");
                        codeTimerButton.setEnabled(true);
                        codeTimerButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.button_normal));
                    }
                });
                // The tick listener is set before the countdown starts, so the first tick already
                // updates the button.
                codeTimerButton.startCountDown();
            } else {
                ToastUtils.INSTANCE.showResToastAt(RegisterActivity.this, R.string.net_error_hint, toastYOffset);
            }
            }
        }

    /**
     *管理Activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches ActivityCollector.addActivity in initParams, so the collector does not keep the
        // destroyed activity.
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the analytics onResume call, so each visible period of this screen is
        // reported.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
