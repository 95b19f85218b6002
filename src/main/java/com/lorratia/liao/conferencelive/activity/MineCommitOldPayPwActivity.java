/*
 * First step of changing the pay password: the current pay password is entered on a custom keypad.
 * When commit is pressed with a 6-character entry, it is forwarded to MineCommitNewPayPwActivity
 * under "PAY_PW" and this screen finishes. Nothing is checked against a server here. The screen
 * registers with ActivityCollector like the next step.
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

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class MineCommitOldPayPwActivity extends BaseActivity {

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
     * Empty until PassWordEditText reports a finished entry through onCommit.
     */
    private String inputPw="";


    @Override
    protected void initData() {
        // The button is never made unclickable here before an entry, so an early press reaches
        // onViewClicked, where the length check ignores it.
        commitButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        keyboard.setOnCustomerKeyboardClickListener(new CustomerKeyboard.OnKeyboardClickListener() {
            public void click(String number) {
                payPwEditText.appendInput(number);
            }

            // A delete disables commit at once. inputPw keeps its earlier value, but the button
            // can no longer be pressed until onCommit runs again.
            public void remove() {
                commitButton.setBackgroundResource(R.drawable.button_not_used);
                commitButton.setClickable(false);
                payPwEditText.deleteLastChar();
            }

        });
        payPwEditText.setOnPWCommitListener(new PassWordEditText.OnPasswordCommitListener() {
            @Override
            public void onCommit(String pwStr) {
                commitButton.setBackgroundResource(R.drawable.common_button_state);
                commitButton.setClickable(true);
                inputPw=pwStr;
            }
        });

    }


    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.pay_pw_layout);
        x.view().inject(this);
        attachSwipeBack();
        // Registered so that finishAll in the next step could close it too; it is removed again in
        // onDestroy.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        backImageView.setImageResource(R.drawable.back);
        backTextView.setText("返回");
        titleView.setText("修改支付密码");
        commitButton.setText("下一步");
        titleTextView.setText("请输入原来的支付密码，以验证身份");
    }

    /**
     * 处理点击事件
     */
    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.commit:
                InputUtils.hideSoftInput(this);
                // Only a 6-character entry is forwarded; otherwise the click does nothing.
                if(inputPw!=null&&inputPw.length()==6){
                    Bundle bundle=new Bundle();
                    bundle.putString("PAY_PW",inputPw);
                    startActivityWithBundle(MineCommitNewPayPwActivity.class, bundle, R.anim.activity_start);
                    // Finishing here keeps this screen off the back stack, so back on the next
                    // screen does not return to it.
                    finish();
                }
                break;

            case R.id.back:
              this.finish();
              overridePendingTransition(0, R.anim.activity_end);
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }


}
