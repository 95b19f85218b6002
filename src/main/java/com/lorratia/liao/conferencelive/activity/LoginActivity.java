/*
 * Runs the login screen as the view half of an MVP pair whose presenter is a RegisterPresenter2
 * built around this activity. Two text watchers keep userNameValid and passwordValid in step with
 * the inputs and refresh the login button after every edit. The login click re-checks the fields
 * in a fixed order before calling the presenter's login. Results come back in two steps:
 * showRegister saves the token and requests user info, then showUserData saves it again, closes
 * the screen and broadcasts REFRESH_USER_INFO. Errors arrive through showMessage and hideProgress
 * as toasts placed relative to the login button.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.RegisterBean;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.presenter.RegisterPresenter2;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.RegexUtils;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.view.RegisterView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * Login screen. It takes a phone number and password and sends them through the presenter's
 * login call. On success it stores the returned token, loads user data, then closes.
 */
public class LoginActivity extends BaseMvpActivity implements RegisterView {

    /* 登录界面 */
    @ViewInject(R.id.login_register)
    private View registerButton;       //注册按钮
    @ViewInject(R.id.login)
    private View loginButton;          //登录按钮
    @ViewInject(R.id.login_forget_pw)
    private View forgetPwButton;       //忘记密码按钮
    /**
     * Set in initParams; showRegister skips saving and the user-info request while this is null.
     */
    private SharedPreferences preferences;
    /* 框架布局 */

    @ViewInject(R.id.back)
    private View backButton;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    @ViewInject(R.id.common_user_name)
    private EditText userNameInput;   //用户名输入
    @ViewInject(R.id.common_pw)
    private EditText passwordInput;      //密码输入
    @ViewInject(R.id.common_clear_user_name)
    private ImageView clearUserNameButton;      //清除用户名输入按钮
    @ViewInject(R.id.common_pw_is_show)
    private ImageView pwShowToggle;   //显示密码切换按钮
    @ViewInject(R.id.common_change_pw_state)
    private View changePwStateView;  //改变密码输入状态View


    @ViewInject(R.id.root_layout)
    private View rootLayout;       //界面根布局
    /**
     * Null until showRegister receives a bean; showUserData writes this same value back under
     * ACCESS_TOKEN.
     */
    private String token;
    /**
     * Filled from the LOADINGKEY extra in initData, defaulting to true when the extra is absent.
     */
    public boolean showLoading = true;
    /* 输入是否错误检查 */
    private boolean passwordValid = false;
    /**
     * Both flags start false and change only inside the text watchers, so the login click rejects
     * input until the user has typed.
     */
    private boolean userNameValid = false;
    /**
     * Stays 0 until the runnable posted in onResume runs, so a network-error toast shown before
     * layout uses offset 0.
     */
    private int toastOffset =0;

    /**
     * The presenter built here is cast back to RegisterPresenter2 in onViewClicked and
     * showRegister, so the type returned must stay a RegisterPresenter2.
     */
    @Override
    public BasePresenter createPresenter() {
        return createLoginPresenter();
    }

    @Override
    public MvpView createView() {
        return getLoginView();
    }

    public RegisterView getLoginView() {
        return this;
    }

    public RegisterPresenter2 createLoginPresenter() {
        return new RegisterPresenter2(this);
    }

    @Override
    protected void initListeners() {
        // All six click targets route to onViewClicked through this activity, which switches on
        // the view id.
        backButton.setOnClickListener(this);
        clearUserNameButton.setOnClickListener(this);
        forgetPwButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        changePwStateView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (changePwStateView != null) {
                    // The toggle view is shown only while the password has text; INVISIBLE keeps
                    // its layout space so the row does not shift.
                    if (passwordInput.length() > 0) {
                        changePwStateView.setVisibility(View.VISIBLE);
                    } else {
                        changePwStateView.setVisibility(View.INVISIBLE);
                    }
                    // Empty input is marked invalid without calling the regex; otherwise
                    // RegexUtils.isValidPassword decides.
                    if (TextUtils.isEmpty(passwordInput.getText())) {
                        passwordValid = false;
                    } else {
                        passwordValid = RegexUtils.isValidPassword(passwordInput.getText() + "");
                    }
                }
                // Each watcher updates only its own flag but passes both, so the button look
                // always reflects the pair as it stands after this keystroke.
                ButtonStateUtils.updateButtonBackground(passwordValid, userNameValid, loginButton, LoginActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
                    if (TextUtils.isEmpty(userNameInput.getText())) {
                        userNameValid = false;
                    } else {
                        // Username validity means phone-number format as judged by
                        // RegexUtils.isPhoneNumber.
                        userNameValid = RegexUtils.isPhoneNumber(userNameInput.getText() + "");
                    }
                }
                ButtonStateUtils.updateButtonBackground(passwordValid, userNameValid, loginButton, LoginActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the work until loginButton has been laid out, so its position and
        // measured height are real. Example: button offset 1200px, height 120px, 20dp at density 3
        // = 60px, so toastOffset = 1200 - 120 - 60 = 1020.
        loginButton.post(new Runnable() {
            @Override
            public void run() {
                int locationY = DisplayUtils.getViewOffset(loginButton,LoginActivity.this);
                toastOffset = locationY-loginButton.getMeasuredHeight()-DisplayUtils.dpToPx(LoginActivity.this,20);
            }
        });
        // Analytics session start, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        showLoading = intent.getBooleanExtra("LOADINGKEY", true);
    }

    @Override
    protected void initViews() {
        InputUtils.setPasswordInputType(passwordInput);
        loginButton.setClickable(true);
        backText.setText("返回");
        backImage.setImageResource(R.drawable.back);
    }

    @Override
    protected void initParams() {
        // setContentView must come before x.view().inject, because injection looks up the
        // @ViewInject ids in the inflated layout.
        setContentView(R.layout.activity_login);
        x.view().inject(this);
        attachSwipeBack();
        InputUtils.bindKeyboardScroll(rootLayout, forgetPwButton);

        preferences = AppPrefs.getPreferences(this);
        // Keeps this screen in the ActivityCollector list until onDestroy removes it.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Called right after finish so the closing uses activity_end as the exit animation
                // and no enter animation.
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.common_change_pw_state://显示或隐藏密码
                InputUtils.togglePasswordVisibility(pwShowToggle, passwordInput);
                break;
            case R.id.common_clear_user_name://清除用户名输入
                userNameInput.setText("");
                break;

            case R.id.login://登录按钮
                InputUtils.hideSoftInput(this);
                // Checks run in order: empty username, username format, empty password, password
                // format. Only the first failure is toasted, and login is sent only when all four
                // pass; for example, with both fields empty only the username prompt appears.
                if (TextUtils.isEmpty(userNameInput.getText())) {
                    InputUtils.showToastAboveView(loginButton, LoginActivity.this, "请输入用户名");
                } else if (!userNameValid) {
                    InputUtils.showToastAboveView(loginButton, LoginActivity.this, "用户名格式不正确，请输入正确的手机号码");
                } else if (TextUtils.isEmpty(passwordInput.getText())) {
                    InputUtils.showToastAboveView(loginButton, LoginActivity.this, "请输入密码");
                } else if (!passwordValid) {
                    InputUtils.showToastAboveView(loginButton, LoginActivity.this, "密码格式不正确，请6-18位数字或字母");
                } else {
                    ((RegisterPresenter2) getPresenter()).login("" + userNameInput.getText(), "" + passwordInput.getText());
                }
                break;

            case R.id.login_forget_pw:  //忘记密码
                launchActivity(ForgetPwActivity.class, R.anim.activity_start);
                break;

            case R.id.login_register:  //注册
                // Carries the typed username to registration under key UserName, and clears the
                // password field so it is empty on return.
                Bundle bundle = new Bundle();
                bundle.putString("UserName", userNameInput.getText() + "");
                startActivityWithBundle(RegisterActivity.class, bundle, R.anim.activity_start);
                passwordInput.setText("");
                break;
        }
    }

    @Override
    public void showMessage(String msg) {
        // msg must be non-null because equals is called on it. The literal "1001" opens a
        // two-button dialog offering registration; any other text is toasted above the login
        // button.
        if (msg.equals("1001")) {
            final TwoButtonDialog dialog = new TwoButtonDialog(this);
            TextView title = dialog.getTitleView();
            TextView content = dialog.getContentView();
            title.setText("提示");
            content.setText("您的手机尚未注册，是否立即前往注册?");
            dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                @Override
                public void onOkClick(View view) {
                    // The dialog is dismissed before registration starts, and the typed username
                    // is passed under UserName as in the register click.
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("UserName", userNameInput.getText() + "");
                    startActivityWithBundle(RegisterActivity.class, bundle, R.anim.activity_start);
                }
            });
            dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                @Override
                public void onCancelClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            InputUtils.showToastAboveView(loginButton, LoginActivity.this, msg);
        }
    }

    @Override
    public void hideProgress() {
        // Uses the shared toast helper at the precomputed toastOffset rather than the InputUtils
        // helper that showMessage uses.
        ToastUtils.INSTANCE.showResToastAt(this,R.string.net_error_hint,toastOffset);
    }

    @Override
    public void showRegister(RegisterBean bean) {
        // If bean or preferences is null, nothing is saved and loadUserInfo is not requested, so
        // the screen stays open.
        if (bean != null && preferences != null) {
            token = bean.getToken();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ACCESS_TOKEN", token);
            // commit writes the preferences synchronously before the user-info request is made.
            editor.commit();

            ((RegisterPresenter2) getPresenter()).loadUserInfo();
        }
    }

    @Override
    public void showUserData(UserDataInfo info) {
        // A null info leaves the screen open; otherwise the token kept from showRegister is
        // written again under the same key.
        if (info != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ACCESS_TOKEN", token);
            editor.commit();

            // The screen finishes before the refresh broadcast is sent, using this activity as the
            // context.
            finish();
            overridePendingTransition(0, R.anim.activity_end);
            BroadcastUtils.sendActionBroadcast(this, "REFRESH_USER_INFO");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen from the ActivityCollector list that initParams added it to.
        ActivityCollector.removeActivity(this);
    }
}
