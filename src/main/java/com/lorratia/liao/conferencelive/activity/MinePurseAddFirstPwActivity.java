/*
 * Takes the first entry of a new pay password on a custom keyboard. It reads the ticket and check
 * code that MinePaySMSVerifyActivity put in the intent. On commit it forwards them, with the typed
 * password under PW_KEY, to MinePurseAddPwActivity, which asks for the password again. The commit
 * button becomes clickable only after PassWordEditText reports a committed password, and becomes
 * unclickable again on every delete.
 */
package com.lorratia.liao.conferencelive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.base.BaseActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.PWView.CustomerKeyboard;
import com.lorratia.liao.conferencelive.utils.PWView.PassWordEditText;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;

public class MinePurseAddFirstPwActivity extends BaseActivity {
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

    @Override
    protected void initListeners() {
        commitButton.setOnClickListener(this);
        // setOnClickListener makes the button clickable; it waits for a full entry like after remove.
        commitButton.setClickable(false);
        backView.setOnClickListener(this);

        // Key presses append to the password field. remove disables the commit button before
        // deleting, so a shortened entry has to be committed again.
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

        // The password argument is ignored here; the commit click reads the field text itself.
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
        // getExtras returns null when the activity starts without extras, and getString then
        // throws NullPointerException. The keys must match the ones written in showPhoneVerify.
        Bundle bundle = getIntent().getExtras();
        ticket = bundle.getString("TOKEN_TICKET");
        checkCode = bundle.getString("TOKEN_CHECK_CODE");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initParams() {
        setContentView(R.layout.pay_pw_layout);
        org.xutils.x.view().inject(this);
        attachSwipeBack();
        // Registering here puts this screen among the activities ActivityCollector tracks, and
        // MinePurseAddPwActivity.showText later calls finishAll on them.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
        titleText.setText("设置支付密码");
        commitButton.setText("下一步");
        promptText.setText("请输入支付密码");
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.commit:
                InputUtils.hideSoftInput(MinePurseAddFirstPwActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("TOKEN_TICKET", ticket);
                bundle.putString("TOKEN_CHECK_CODE", checkCode);
                // Appending "" turns the field text into a String for the bundle.
                bundle.putString("PW_KEY", passwordEditText.getText() + "");
                startActivityWithBundle(MinePurseAddPwActivity.class, bundle, R.anim.activity_start);
                break;
            case R.id.back:
                this.finish();
                this.overridePendingTransition(0, R.anim.activity_end);
                break;
            default:
                break;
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
}
