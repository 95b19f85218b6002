/*
 * Home activity on the MVP base, with StartupPresenter getting checkUpdate at start and login with
 * a scanned key. showTab switches the visible fragment through FragmentSwitcher and is reached
 * from the start intent, onNewIntent, tab clicks and the tab broadcast. A scanned login code
 * yields a key, and showLoginUser opens ScanAuthConfirmActivity with the user info and that key.
 */
package com.lorratia.liao.conferencelive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.lorratia.liao.baselibrary.fragment.FragmentSwitcher;
import com.lorratia.liao.conferencelive.activity.ScanAuthConfirmActivity;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.fragment.LiveFragment;
import com.lorratia.liao.conferencelive.fragment.MineFragment;
import com.lorratia.liao.conferencelive.presenter.StartupPresenter;
import com.lorratia.liao.conferencelive.utils.Base64Utils;
import com.lorratia.liao.conferencelive.utils.QrCodeUtils;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.view.LoginView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.lorratia.liao.framelibrary.mvp.BaseView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the LIVE and MINE tabs. The tab comes from the "FINISH_MAIN" extra ("LIVE" or
 * "MINE") of the start intent or of the "CHANGE_MAIN_FRAGMENT_STATE" broadcast. It also takes the
 * QR scan that LiveFragment starts, and checks for an app update at start.
 */
public class MainActivity extends BaseMvpActivity<StartupPresenter> implements LoginView {

    private FragmentSwitcher fragmentSwitcher;
    private LiveFragment liveFragment;
    private MineFragment mineFragment;
    private View liveTab;
    private View mineTab;
    /**
     * Login key from the last scanned code, kept until showLoginUser passes it on with the user
     * info.
     */
    private String key;

    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver runs on the main thread, so it can switch fragments directly.
            showTab(intent.getStringExtra("FINISH_MAIN"));
        }
    };

    @Override
    public StartupPresenter createPresenter() {
        return new StartupPresenter(this, this);
    }

    @Override
    public BaseView createView() {
        return this;
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        liveTab = findViewById(R.id.main_tab_live);
        mineTab = findViewById(R.id.main_tab_mine);
        fragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager(), R.id.main_container);
        liveFragment = new LiveFragment();
        mineFragment = new MineFragment();
    }

    @Override
    protected void initListeners() {
        liveTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        // Paired with unregisterReceiver in onDestroy, so the broadcast can switch tabs for as
        // long as the activity exists, even when it is not in front.
        registerReceiver(tabReceiver, new IntentFilter("CHANGE_MAIN_FRAGMENT_STATE"));
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        showTab(getIntent().getStringExtra("FINISH_MAIN"));
        getPresenter().checkUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras rather than the ones the
        // activity was created with.
        setIntent(intent);
        showTab(intent.getStringExtra("FINISH_MAIN"));
    }

    private void showTab(String tab) {
        // Only the exact text MINE selects the mine tab; null or any other value shows LIVE.
        boolean mine = "MINE".equals(tab);
        fragmentSwitcher.switchTo(mine ? mineFragment : liveFragment);
        if (mine && mineFragment.getView() != null) {
            // a logout made on another screen shows at once
            mineFragment.updateUserView();
        }
        // The selected state marks the visible tab on both tab views.
        liveTab.setSelected(!mine);
        mineTab.setSelected(mine);
    }

    @Override
    protected void onViewClicked(View v) {
        showTab(v.getId() == R.id.main_tab_mine ? "MINE" : "LIVE");
    }

    /**
     * LiveFragment's scan button starts the scanner for this activity. A web login link
     * ".../login/<Base64 of {"key": ...}>" is sent to the server; anything else is refused.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = QrCodeUtils.getScanResult(resultCode, data);
        // A null scan result ends here with no toast.
        if (result == null) {
            return;
        }
        String[] split = result.split("/");
        // Splitting on / puts the scheme part and an empty part before the host, so the word login
        // is expected at index 3; the last part is the Base64 token.
        if (split.length > 3 && "login".equals(split[3]) && !TextUtils.isEmpty(split[split.length - 1])) {
            try {
                // The key is stored before the request so showLoginUser can pass it to the
                // confirmation screen.
                key = new JSONObject(Base64Utils.decode(split[split.length - 1])).getString("key");
                getPresenter().login(key);
                return;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        showMessage("无效的二维码");
    }

    @Override
    public void showLoginUser(LoginUserInfoBean bean) {
        Intent intent = new Intent(this, ScanAuthConfirmActivity.class);
        intent.putExtra("INFO_DATA", bean);
        intent.putExtra("KEY", key);
        startActivity(intent);
        // The new screen enters with activity_up_anim while this one has no exit animation.
        overridePendingTransition(R.anim.activity_up_anim, 0);
    }

    @Override
    public void showLoginError(String message) {
        showMessage(message);
    }

    @Override
    public void showLoginMessage(String message) {

    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.INSTANCE.showToast(this, msg);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initListeners.
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }
}
