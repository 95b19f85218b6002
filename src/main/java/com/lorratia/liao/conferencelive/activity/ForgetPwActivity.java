/*
 * Reset-password screen: the user enters a phone number, requests a verification code, types the
 * code and a new password, then commits. Requesting a code validates the phone and network, asks
 * ResetPasswordPresenter to check it and starts the countdown; the presenter answers through the
 * SmsCodeView callbacks, and showCheckCode stores the returned ticket. Three flags, one per field
 * and each updated by its text watcher, are passed to ButtonStateUtils on every keystroke to set
 * the commit button's state. Commit re-checks every field and the ticket, then sends phone,
 * password, ticket and code to resetPassword; showSmsMessage closes the screen. Toasts are placed
 * using buttonOffset, computed after layout in onResume.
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

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.CheckCodeBean;
import com.lorratia.liao.conferencelive.presenter.ResetPasswordPresenter;
import com.lorratia.liao.conferencelive.view.SmsCodeView;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.RegexUtils;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.NetworkUtils;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * Serves as its own SmsCodeView, and the presenter is constructed with this activity.
 */
public class ForgetPwActivity extends BaseMvpActivity
    implements SmsCodeView {

  @ViewInject(R.id.m_title) private TextView titleText;
  @ViewInject(R.id.back) private View backButton;
  @ViewInject(R.id.back_text) private TextView backText;
  @ViewInject(R.id.back_img) private ImageView backImage;
  @ViewInject(R.id.common_code_timer) private TimerButton codeTimer;
  @ViewInject(R.id.common_user_name) private EditText userNameEdit;
  @ViewInject(R.id.common_pw) private EditText pwEdit;
  @ViewInject(R.id.common_clear_user_name) private ImageView clearUserNameButton;
  @ViewInject(R.id.common_pw_is_show) private ImageView pwShowImage;
  @ViewInject(R.id.common_change_pw_state) private View changePwStateView;
  @ViewInject(R.id.common_code) private EditText codeEdit;
  @ViewInject(R.id.commit) private View commitButton;
  @ViewInject(R.id.root_layout) private View rootLayout;

  /**
   * Vertical toast position, set in onResume once the commit button is laid out; until then toasts
   * use 0.
   */
  private int buttonOffset = 0;
  /**
   * Ticket stored by showCheckCode; while it is still empty, commit stops with an error toast.
   */
  private String ticket = "";
  /**
   * Validity of each field, each written only by its own watcher and read together whenever any
   * field changes.
   */
  private boolean pwValid = false;
  private boolean userNameValid = false;
  private boolean codeValid = false;

  @Override public BasePresenter createPresenter() {
    return createForgetPwPresenter();
  }

  @Override public MvpView createView() {
    return getForgetPwView();
  }

  public SmsCodeView getForgetPwView() {
    return this;
  }

  public ResetPasswordPresenter createForgetPwPresenter() {
    return new ResetPasswordPresenter(this);
  }

  @Override protected void initData() {
    backButton.setOnClickListener(this);
    changePwStateView.setOnClickListener(this);
    pwEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (ForgetPwActivity.this.changePwStateView != null) {
          if (ForgetPwActivity.this.pwEdit.length() > 0) {
            ForgetPwActivity.this.changePwStateView.setVisibility(View.VISIBLE);
          } else {
            // INVISIBLE keeps the toggle's space in the layout, so neighbouring views do not shift
            // as it appears and disappears.
            ForgetPwActivity.this.changePwStateView.setVisibility(View.INVISIBLE);
          }
        }
        if (s != null) {
          // s + "" turns the CharSequence into a String for the regex check.
          pwValid = RegexUtils.isValidPassword(s + "");
        } else {
          pwValid = false;
        }
        // Uses the other two flags as last set by their own watchers, so the button reflects all
        // three fields after every keystroke.
        ButtonStateUtils.updateButtonState(pwValid, userNameValid, codeValid, commitButton,
            ForgetPwActivity.this);
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    userNameEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (ForgetPwActivity.this.clearUserNameButton != null) {
          if (ForgetPwActivity.this.userNameEdit.length() > 0) {
            ForgetPwActivity.this.clearUserNameButton.setVisibility(View.VISIBLE);
          } else {
            ForgetPwActivity.this.clearUserNameButton.setVisibility(View.INVISIBLE);
          }
        }
        if (s != null) {
          // On this screen the user name must be a phone number.
          userNameValid = RegexUtils.isPhoneNumber(s + "");
        } else {
          userNameValid = false;
        }
        ButtonStateUtils.updateButtonState(pwValid, userNameValid, codeValid, commitButton,
            ForgetPwActivity.this);
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    codeEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        //验证码为6位
        if (s != null && ForgetPwActivity.this.codeEdit.length() == 6) {
          codeValid = true;
        } else {
          codeValid = false;
        }
        ButtonStateUtils.updateButtonState(pwValid, userNameValid, codeValid, commitButton,
            ForgetPwActivity.this);
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    clearUserNameButton.setOnClickListener(this);
    codeTimer.setOnClickListener(this);
    // A touch-down on the background hides the keyboard; returning false leaves the event
    // unconsumed.
    rootLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          InputUtils.hideSoftInput(ForgetPwActivity.this);
        }
        return false;
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();
    // post defers the work until after layout, when the button has a measured height; run directly
    // here, getMeasuredHeight could still be 0.
    commitButton.post(new Runnable() {
      @Override public void run() {
        int viewOffset = DisplayUtils.getViewOffset(commitButton, ForgetPwActivity.this);
        // Subtracts the button height and a 20dp margin from the offset DisplayUtils reports, e.g.
        // 1500 - 120 - 60 (20dp at density 3) = 1320.
        buttonOffset = viewOffset - commitButton.getMeasuredHeight() - DisplayUtils.dpToPx(
            ForgetPwActivity.this, 20);
      }
    });
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override protected void initListeners() {

  }

  @Override protected void initViews() {
    InputUtils.setPasswordInputType(pwEdit);
    pwEdit.setHint("请输入6-18位字母或数字");
  }

  @Override protected void initParams() {
    setContentView(R.layout.activity_forget_pw);
    x.view().inject(this);
  }

  @Override protected void initToolbar() {
    backImage.setImageResource(R.drawable.back);
    backText.setText("返回");
    titleText.setText("忘记密码");
    attachSwipeBack();
  }

  @Override protected void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.commit:
        InputUtils.hideSoftInput(this);
        // Returns with no message when any field is empty.
        if (TextUtils.isEmpty(userNameEdit.getText())
            || TextUtils.isEmpty(codeEdit.getText())
            || TextUtils.isEmpty(pwEdit.getText())) {
          return;
        }
        // An empty ticket means showCheckCode has not yet stored one for this screen.
        if (TextUtils.isEmpty(ticket)) {
          ToastUtils.INSTANCE.showToastAt(this, "验证码错误", buttonOffset);
          return;
        }
        // Repeats the watchers' phone and password checks and adds isVerifyCode; any failure
        // returns without a message.
        if (!RegexUtils.isPhoneNumber(userNameEdit.getText() + "")) {
          return;
        }
        if (!RegexUtils.isVerifyCode(codeEdit.getText() + "")) {
          return;
        }
        if (!RegexUtils.isValidPassword(pwEdit.getText() + "")) {
          return;
        }
        String phone = userNameEdit.getText() + "";
        String newPw = pwEdit.getText() + "";
        String code = codeEdit.getText() + "";
        ((ResetPasswordPresenter) getPresenter()).resetPassword(phone, newPw, ticket, code);
        break;
      case R.id.back:
        InputUtils.hideSoftInput(this);
        finish();
        setExitAnimation(R.anim.activity_end);
        break;
      case R.id.common_code_timer:
        // Checks run in order, empty phone, malformed phone, then connectivity, and each stops
        // with its own toast before any request is made.
        if (TextUtils.isEmpty(userNameEdit.getText())) {
          ToastUtils.INSTANCE.showToastAt(this, "用户名不能为空", buttonOffset);
          return;
        }
        if (!RegexUtils.isPhoneNumber(userNameEdit.getText() + "")) {
          ToastUtils.INSTANCE.showToastAt(this, "请输入正确手机号", buttonOffset);
          return;
        }
        if (!NetworkUtils.isNetworkAvailable(ForgetPwActivity.this)) {
          ToastUtils.INSTANCE.showResToastAt(this, R.string.net_error_hint, buttonOffset);
          return;
        }
        ((ResetPasswordPresenter) getPresenter()).checkCode(userNameEdit.getText() + "");
        codeTimer.startCountDown();
        // A new listener is set on every tap; each tick disables the button and shows the seconds
        // left, and onFinish re-enables it with the resend text.
        codeTimer.setTimeListener(new TimerButton.TickListener() {
          @Override public void onTick(long time) {

            ForgetPwActivity.this.codeTimer.setEnabled(false);
            ForgetPwActivity.this.codeTimer.setText(time + "秒");
            ForgetPwActivity.this.codeTimer.setTextColor(
                ContextCompat.getColor(ForgetPwActivity.this, R.color.grey_button));
          }

          @Override public void onFinish() {

            ForgetPwActivity.this.codeTimer.setText("重新发送");
            ForgetPwActivity.this.codeTimer.setEnabled(true);
            ForgetPwActivity.this.codeTimer.setTextColor(
                ContextCompat.getColor(ForgetPwActivity.this, R.color.button_normal));
          }
        });
        break;
      case R.id.common_change_pw_state:
        InputUtils.togglePasswordVisibility(pwShowImage, pwEdit);
        break;
      case R.id.common_clear_user_name:
        userNameEdit.setText("");
        break;
    }
  }


  /**
   * Presenter messages and network errors both appear at buttonOffset.
   */
  @Override public void showMessage(String message) {
    ToastUtils.INSTANCE.showToastAt(this, message, buttonOffset);
  }

  @Override public void onNetworkError() {
    ToastUtils.INSTANCE.showResToastAt(this, R.string.net_error_hint, buttonOffset);
  }

  @Override public void showCheckCode(CheckCodeBean codeBean) {
    // Overwrites any earlier ticket, so commit always sends the one from the latest code request.
    ticket = codeBean.getTicket();
  }

  /**
   * Ignores message and shows a fixed success toast, then closes with the exit animation.
   */
  @Override public void showSmsMessage(String message) {
    ToastUtils.INSTANCE.showToast(this, "修改成功");
    finish();
    overridePendingTransition(0, R.anim.activity_end);
  }
}
