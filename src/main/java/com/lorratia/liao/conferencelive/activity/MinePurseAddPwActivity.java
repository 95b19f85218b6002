/*
 * Takes the second entry of the pay password. When it equals the first entry passed as PW_KEY, it
 * asks FeedbackPresenter to set the password with the ticket and check code from the SMS step. The
 * keyboard, commit button and layout work as on MinePurseAddFirstPwActivity, but the prompt asks
 * for the password again. A mismatch shows a toast and keeps the screen open. Success arrives in
 * showText, which calls ActivityCollector.finishAll and sets the exit transition.
 */
package com.lorratia.liao.conferencelive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.presenter.FeedbackPresenter;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.PWView.CustomerKeyboard;
import com.lorratia.liao.conferencelive.utils.PWView.PassWordEditText;
import com.lorratia.liao.conferencelive.view.TextResultView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;

public class MinePurseAddPwActivity extends BaseMvpActivity implements TextResultView {
    private String ticket;
    @ViewInject(R.id.m_title)
    private TextView titleText;
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    private String checkCode;

    @ViewInject(R.id.title)
    private TextView promptText;
    @ViewInject(R.id.commit)
    private Button commitButton;
    @ViewInject(R.id.pw_editText)
    private PassWordEditText passwordEditText;
    @ViewInject(R.id.pw_keyboard)
    private CustomerKeyboard keyboard;
    /**
     * Holds the first entry from MinePurseAddFirstPwActivity. It stays null if the intent has no
     * PW_KEY, and every commit is then treated as a mismatch.
     */
    private String firstPassword;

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
        InputUtils.showToastAboveView(commitButton, this, msg);
    }

    @Override
    public void hideProgress() {
        // Network failures come through hideProgress, which shows net_error_hint above the commit
        // button.
        InputUtils.showResToastAboveView(commitButton, this, R.string.net_error_hint);
    }

    @Override
    protected void initListeners() {
        // Unlike the first-entry screen, clickability is not turned off after setOnClickListener.
        // A tap before a committed entry therefore still reaches onViewClicked, where the equality
        // check decides what happens.
        commitButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        keyboard.setOnCustomerKeyboardClickListener(new CustomerKeyboard.OnKeyboardClickListener() {
            @Override
            public void click(String number) {
                passwordEditText.appendInput(number);
            }

            @Override
            public void remove() {
                commitButton.setBackgroundResource(R.drawable.button_not_used);
                commitButton.setClickable(false);
                passwordEditText.deleteLastChar();
            }
        });

        // Makes commit clickable again once the field reports a full entry after a remove disabled
        // it.
        passwordEditText.setOnPWCommitListener(new PassWordEditText.OnPasswordCommitListener() {
            @Override
            public void onCommit(String password) {
                commitButton.setBackgroundResource(R.drawable.common_button_state);
                commitButton.setClickable(true);
            }
        });


    }

    @Override
    protected void initData() {
        // This needs the bundle built in MinePurseAddFirstPwActivity. Without extras, getExtras
        // returns null and the first getString throws.
        Bundle bundle = getIntent().getExtras();
        ticket = bundle.getString("TOKEN_TICKET");
        checkCode = bundle.getString("TOKEN_CHECK_CODE");
        firstPassword = bundle.getString("PW_KEY");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initParams() {
        setContentView(R.layout.pay_pw_layout);
        org.xutils.x.view().inject(this);
        attachSwipeBack();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
        titleText.setText("设置支付密码");
        commitButton.setText("确定");
        promptText.setText("请再次输入支付密码");
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.commit:
                InputUtils.hideSoftInput(MinePurseAddPwActivity.this);
                // A null first entry and a different second entry both give the same mismatch
                // toast. For example, 123456 then 123465 stays on this screen, while 123456 twice
                // calls setPayPassword with the password, ticket and checkCode in that order.
                if (firstPassword != null) {
                    if (firstPassword.equals(passwordEditText.getText() + "")) {
                        ((FeedbackPresenter) getPresenter()).setPayPassword(passwordEditText.getText() + "", ticket, checkCode);
                    } else {
                        InputUtils.showToastAboveView(commitButton, this, "两次密码不一样,请重新输入");
                    }
                } else {
                    InputUtils.showToastAboveView(commitButton, this, "两次密码不一样,请重新输入");
                }
                break;
            case R.id.back:
                this.finish();
                this.overridePendingTransition(0, R.anim.activity_end);
                break;
            default:
                break;
        }
    }

    public FeedbackPresenter newPresenter() {
        return new FeedbackPresenter(this);
    }

    public TextResultView getView() {
        return this;
    }

    @Override
    public void showText(String msg) {
        // The msg text is not displayed. finishAll is called on the activities registered with
        // ActivityCollector, and overridePendingTransition then gives the closing the activity_end
        // exit animation.
        ActivityCollector.finishAll();
        this.overridePendingTransition(0, R.anim.activity_end);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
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
}
