package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.e_2;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.presenter.SubmitPresenter;
import com.lorratia.liao.conferencelive.utils.CircleImage;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.view.ClearView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;

import org.a.h.a.c_2;

/**
 * Confirmation screen for a scanned key, showing the user from the extras. Every way out (close,
 * back key, message, error, clear done) finishes with the same down animation.
 */
public class ScanAuthConfirmActivity extends BaseMvpActivity implements ClearView {

    @c_2(R.id.commit)
    private TextView commitButton;
    @c_2(R.id.back_text)
    private TextView backText;
    @c_2(R.id.login_user_icon)
    private CircleImage userIcon;
    @c_2(R.id.login_user_name)
    private TextView userNameText;
    private String key;


    @Override
    protected void initListeners() {
        commitButton.setOnClickListener(this);
        backText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Either extra may be missing. A null bean leaves the name and icon as laid out, and a
        // null key is passed to submit as is.
        LoginUserInfoBean bean = (LoginUserInfoBean) intent.getSerializableExtra("INFO_DATA");
        key = intent.getStringExtra("KEY");
        if(bean != null){
            if(bean.getNickname() != null){
                userNameText.setText(bean.getNickname());
            }
            if(bean.getAvatar() != null){
                // The same default_icon is given to both cT and cU, so the icon looks the same
                // whatever happens to the avatar load.
                e_2.a(this).ab(bean.getAvatar())
                        .cT(R.drawable.default_icon)
                        .cU(R.drawable.default_icon)
                        .nG().a(userIcon);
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
        org.a.e_2.PH().n(this);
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
        com.umeng.a.b_2.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.b_2.onPause(this);
    }
}
