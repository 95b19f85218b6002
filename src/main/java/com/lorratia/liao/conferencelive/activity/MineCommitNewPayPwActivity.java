/*
 * Second step of changing the pay password. It receives the old password under the extra "PAY_PW",
 * takes the new one on a custom keypad and sends both through TokenPresenter.modifyPassword. The
 * commit button becomes clickable only when PassWordEditText reports a finished entry through
 * onCommit, and any delete makes it unclickable again. When the presenter reports success,
 * ActivityCollector.finishAll closes every registered activity at once.
 */
package com.lorratia.liao.conferencelive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.presenter.TokenPresenter;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.PWView.CustomerKeyboard;
import com.lorratia.liao.conferencelive.utils.PWView.PassWordEditText;
import com.lorratia.liao.conferencelive.view.MessageView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置支付密码
 */

public class MineCommitNewPayPwActivity extends BaseMvpActivity implements MessageView {

    @ViewInject(R.id.m_title)
    private TextView titleView;
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    @ViewInject(R.id.back_img)
    private ImageView backImageView;
    @ViewInject(R.id.title)
    private TextView titleTextView;
    @ViewInject(R.id.commit)
    private Button commitButton;
    @ViewInject(R.id.pw_editText)
    private PassWordEditText payPwEditText;
    @ViewInject(R.id.pw_keyboard)
    private CustomerKeyboard keyboard;


    /**
     * oldPayPw is set from the intent in initListeners. newPayPw is set only in onCommit, so it
     * stays "" until an entry has been finished.
     */
    private String oldPayPw = "";
    private String newPayPw = "";

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }


    @Override
    public MvpView createView() {
        return getView();
    }

    @Override
    public void showMessage(String str) {
        // Presenter messages appear in a toast placed above the commit button.
        InputUtils.showToastAboveView(commitButton, this, str);
    }

    @Override
    public void hideProgress() {
        InputUtils.showResToastAboveView(commitButton, this, R.string.net_error_hint);
    }

    @Override
    protected void initData() {
        commitButton.setOnClickListener(this);
        // setOnClickListener makes the button clickable; it waits for a full entry like after remove.
        commitButton.setClickable(false);
        backView.setOnClickListener(this);
        // Digits from the custom keypad go straight into the password field. A delete first
        // disables commit, because the entry is no longer complete.
        keyboard.setOnCustomerKeyboardClickListener(new CustomerKeyboard.OnKeyboardClickListener() {
            public void click(String number) {
                payPwEditText.appendInput(number);
            }

            public void remove() {
                commitButton.setBackgroundResource(R.drawable.button_not_used);
                commitButton.setClickable(false);
                payPwEditText.deleteLastChar();
            }

        });
        payPwEditText.setOnPWCommitListener(new PassWordEditText.OnPasswordCommitListener() {
            @Override
            public void onCommit(String pwStr) {
                // Called with the finished entry: it enables commit and keeps that entry as the
                // new password.
                commitButton.setBackgroundResource(R.drawable.common_button_state);
                commitButton.setClickable(true);
                newPayPw = pwStr;
            }
        });

    }


    @Override
    protected void initListeners() {
        Bundle bundle = getIntent().getExtras();
        // MineCommitOldPayPwActivity puts the entered old password into the bundle under this key.
        oldPayPw = bundle.getString("PAY_PW");

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.pay_pw_layout);
        x.view().inject(this);
        attachSwipeBack();
        // Registered so that showSuccess can close the whole pay-password flow at once. It is
        // removed again in onDestroy.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
        titleView.setText("设置支付密码");
        commitButton.setText("确定");
        titleTextView.setText("请输入您要设置的支付密码");
    }


    /**
     * 处理单击事件
     */
    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.commit:
                InputUtils.hideSoftInput(this);
                ((TokenPresenter) getPresenter()).modifyPassword(oldPayPw, newPayPw);
                break;
            case R.id.back:
                // Back closes only this screen. Other activities registered with ActivityCollector
                // stay open.
                this.finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
        }
    }

    public MessageView getView() {
        return this;
    }

    public TokenPresenter buildPresenter() {
        return new TokenPresenter(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void showSuccess(String str) {
        // Closes every activity registered with ActivityCollector, this one included; the text
        // passed in is not shown.
        ActivityCollector.finishAll();
        overridePendingTransition(0, R.anim.activity_end);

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
