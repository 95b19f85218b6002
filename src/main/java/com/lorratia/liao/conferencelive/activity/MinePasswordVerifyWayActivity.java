/*
 * Shows a screen that offers a choice of verification method. The SMS entry opens
 * MineSMSVerifyActivity and the password entry opens MinePwVerifyActivity, both with the
 * activity_start animation. initParams inflates the layout, injects the annotated views and
 * registers the activity with ActivityCollector, and onDestroy removes it again. showMessage and
 * hideProgress are empty, so presenter callbacks produce no visible feedback here.
 */
package com.lorratia.liao.conferencelive.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.presenter.SparePresenterQ;
import com.lorratia.liao.conferencelive.view.ShareView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;

public class MinePasswordVerifyWayActivity extends BaseMvpActivity implements ShareView {
    @ViewInject(R.id.m_title)
    private TextView titleText;
    @ViewInject(R.id.back)
    private View backView;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.back_img)
    private ImageView backImage;

    @ViewInject(R.id.sms_verify)
    private View smsVerifyView;
    @ViewInject(R.id.pw_verify)
    private View pwVerifyView;

    /**
     * The presenter is a SparePresenterQ from newPresenter with this activity as its view, and
     * createView returns the same instance through getView.
     */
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

    }

    @Override
    public void hideProgress() {

    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        smsVerifyView.setOnClickListener(this);
        pwVerifyView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_password_verify_way);
        // Injection must come after setContentView, because xUtils looks up the @ViewInject ids in
        // the inflated layout. Run earlier, it leaves the fields null and the listener setup would
        // fail on them.
        org.xutils.x.view().inject(this);
        attachSwipeBack();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initToolbar() {
        titleText.setText("选择验证方式");
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                // This runs after finish, so the activity closes with no enter animation and
                // activity_end as its exit animation.
                this.overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.sms_verify:
                launchActivity(MineSMSVerifyActivity.class, R.anim.activity_start);
                break;
            case R.id.pw_verify:
                launchActivity(MinePwVerifyActivity.class, R.anim.activity_start);
                break;
            default:
                break;
        }
    }

    public SparePresenterQ newPresenter() {
        return new SparePresenterQ(this);
    }

    public ShareView getView() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onResume() {
        // Umeng session tracking works in pairs: this onResume report and the onPause report below
        // must both be made.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
