/*
 * Screen for binding a phone number, built on BaseMvpActivity with a LivePresenter and this
 * activity as the MVP view. initParams inflates the layout and injects the annotated fields;
 * initViews, initToolbar and initData then set up the masked password field, the title bar, text
 * watchers and click targets. Taps on the back button, clear button, password toggle and countdown
 * button are handled in onViewClicked by view id. The text watchers only show or hide helper
 * icons, and the countdown button updates itself through a TickListener.
 */
package com.lorratia.liao.conferencelive.activity;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.presenter.LivePresenter;
import com.lorratia.liao.conferencelive.view.BaseView;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class BindPhoneActivity extends BaseMvpActivity implements BaseView {

  /**
   * Assigned by x.view().inject in initParams and null before it, so every hook that reads these
   * fields must run after initParams.
   */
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

  /**
   * Delegates to createBindPhonePresenter, which builds a new LivePresenter on each call.
   */
  @Override public BasePresenter createPresenter() {
    return createBindPhonePresenter();
  }

  /**
   * Supplies this activity as the MVP view, through getBindPhoneView.
   */
  @Override public MvpView createView() {
    return getBindPhoneView();
  }

  public BaseView getBindPhoneView() {
    return this;
  }

  public LivePresenter createBindPhonePresenter() {
    return new LivePresenter();
  }

  @Override protected void initData() {
    // The activity itself is the listener for each view registered here; onViewClicked tells them
    // apart by id.
    backButton.setOnClickListener(this);
    changePwStateView.setOnClickListener(this);
    pwEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The password visibility toggle is shown only while the field has text; GONE also removes
        // its space from the layout.
        if (BindPhoneActivity.this.changePwStateView != null) {
          if (BindPhoneActivity.this.pwEdit.length() > 0) {
            BindPhoneActivity.this.changePwStateView.setVisibility(View.VISIBLE);
          } else {
            BindPhoneActivity.this.changePwStateView.setVisibility(View.GONE);
          }
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    userNameEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Same rule for the clear button: visible for a non-empty user name, gone when it is
        // empty.
        if (BindPhoneActivity.this.clearUserNameButton != null) {
          if (BindPhoneActivity.this.userNameEdit.length() > 0) {
            BindPhoneActivity.this.clearUserNameButton.setVisibility(View.VISIBLE);
          } else {
            BindPhoneActivity.this.clearUserNameButton.setVisibility(View.GONE);
          }
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    clearUserNameButton.setOnClickListener(this);
    codeTimer.setOnClickListener(this);
    // Each tick disables the button and shows the remaining seconds in grey, so no new request can
    // start mid-countdown; onFinish re-enables it with the resend text in the normal colour.
    codeTimer.setTimeListener(new TimerButton.TickListener() {
      @Override public void onTick(long time) {

        BindPhoneActivity.this.codeTimer.setEnabled(false);
        BindPhoneActivity.this.codeTimer.setText(time + "秒");
        BindPhoneActivity.this.codeTimer.setTextColor(
            ContextCompat.getColor(BindPhoneActivity.this, R.color.grey_button));
      }

      @Override public void onFinish() {

        BindPhoneActivity.this.codeTimer.setText("重新发送");
        BindPhoneActivity.this.codeTimer.setEnabled(true);
        BindPhoneActivity.this.codeTimer.setTextColor(
            ContextCompat.getColor(BindPhoneActivity.this, R.color.button_normal));
      }
    });
  }

  @Override protected void initListeners() {

  }

  @Override protected void initViews() {
    // Masks the typed password; the hint set next describes the expected length to the user.
    InputUtils.setPasswordInputType(pwEdit);
    pwEdit.setHint("请输入6-18位字符密码");
  }

  @Override protected void initParams() {
    // Must come before the other init hooks: setContentView creates the views and inject then
    // assigns the annotated fields from them.
    setContentView(R.layout.activity_bind_phone);
    x.view().inject(this);
  }

  @Override protected void initToolbar() {
    backImage.setImageResource(R.drawable.back);
    backText.setText("返回");
    titleText.setText("绑定手机号");
  }

  @Override protected void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.back:
        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        InputUtils.hideSoftInput(this);
        finish();
        setExitAnimation(R.anim.activity_end);
        break;
      case R.id.common_code_timer:
        // Starting the countdown drives the TickListener set in initData.
        codeTimer.startCountDown();
        break;
      case R.id.common_change_pw_state:
        InputUtils.togglePasswordVisibility(pwShowImage, pwEdit);
        break;
      case R.id.common_clear_user_name:
        // Setting empty text fires the user name watcher, which then hides this clear button
        // again.
        userNameEdit.setText("");
        break;
    }
  }

  @Override public void showMessage(String message) {

  }

  @Override public void onNetworkError() {

  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with MobclickAgent.onPause below; the agent needs both calls to time the visit.
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
