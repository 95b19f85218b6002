/*
 * Confirms an authorization obtained by scanning. It shows the nickname and avatar from the
 * LoginUserInfoBean passed as INFO_DATA, keeps the KEY string from the same intent, and on the
 * commit tap hands that key to SubmitPresenter.submit. The activity is its own ClearView, so the
 * presenter answers through showMessage, hideProgress and onClearDone, and each of these closes
 * the screen with the slide-down animation. Besides those callbacks, the only exits are the close
 * text and the Back key.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.presenter.SubmitPresenter;
import com.lorratia.liao.conferencelive.utils.CircleImage;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.view.ClearView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;

import org.xutils.view.annotation.ViewInject;

public class ScanAuthConfirmActivity extends BaseMvpActivity implements ClearView {

    @ViewInject(R.id.commit)
    private TextView commitButton;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.login_user_icon)
    private CircleImage userIcon;
    @ViewInject(R.id.login_user_name)
    private TextView userNameText;
    /**
     * Set from the KEY extra in initData and sent unchanged to the presenter on commit; it stays
     * null if the intent carries no KEY.
     */
    private String key;


    @Override
    protected void initListeners() {
        commitButton.setOnClickListener(this);
        backText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The views filled here are assigned by the xUtils inject call in initParams, so that call
        // must have run first. A missing bean leaves the layout defaults, and a null nickname or
        // avatar skips only that part.
        LoginUserInfoBean bean = (LoginUserInfoBean) intent.getSerializableExtra("INFO_DATA");
        key = intent.getStringExtra("KEY");
        if(bean != null){
            if(bean.getNickname() != null){
                userNameText.setText(bean.getNickname());
            }
            if(bean.getAvatar() != null){
                // The same default_icon is given to both placeholder and error, so the icon looks the same
                // whatever happens to the avatar load.
                Glide.with(this).load(bean.getAvatar())
                        .placeholder(R.drawable.default_icon)
                        .error(R.drawable.default_icon)
                        .centerCrop().into(userIcon);
            }
        }
    }

    @Override
    protected void initViews() {
        backText.setText("关闭");
        backText.setTextColor(ContextCompat.getColor(this,R.color.button_text_select));
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_scan_auth_confirm);
        // Fills every @ViewInject field by id from the layout just set, so setContentView has to
        // come before it or the ids are not found.
        org.xutils.x.view().inject(this);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.commit:
                ((SubmitPresenter) getPresenter()).submit(key);
                break;
            case R.id.back_text:
                finish();
                // No animation for the screen that comes back and activity_down_anim for this one;
                // every exit path in this class uses the same pair.
                overridePendingTransition(0,R.anim.activity_down_anim);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(String msg) {
        finish();
        overridePendingTransition(0,R.anim.activity_down_anim);
        ToastUtils.INSTANCE.showToast(this,msg);
    }

    @Override
    public void hideProgress() {
        // Here hideProgress ends the screen and shows the net_error_hint string resource instead
        // of a message from the caller.
        finish();
        overridePendingTransition(0,R.anim.activity_down_anim);
        ToastUtils.INSTANCE.showResToast(this, R.string.net_error_hint);
    }

    @Override
    public BasePresenter createPresenter() {
        return createScanAuthPresenter();
    }

    @Override
    public MvpView createView() {
        return getScanAuthView();
    }

    public ClearView getScanAuthView(){
        return this;
    }

    public SubmitPresenter createScanAuthPresenter(){
        return new SubmitPresenter(this,this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so no key event reaches the default handling; only Back
        // has an effect, finishing with the slide-down animation.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(0,R.anim.activity_down_anim);
        }
        return true;
    }

    @Override
    public void onClearDone() {
        finish();
        overridePendingTransition(0,R.anim.activity_down_anim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can track the time
        // spent on this page.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
