/*
 * Picks the start screen. If the first_open preference is not set, it opens GuideActivity and
 * closes itself. Otherwise it shows the splash layout and, after 2000 ms, opens MainActivity and
 * closes. onCreate sets the Umeng analytics scenario, and onResume and onPause report to the same
 * library.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lorratia.liao.baselibrary.base.BaseActivity;
import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initParams() {
        boolean guideSeen = PreferenceUtils.getBoolean2(this, "first_open");
        // The guide writes first_open; until then it is shown instead of the splash.
        if (!guideSeen) {
            startActivity(new Intent(this, GuideActivity.class));
            // Finishing here keeps the splash out of the back stack, and the return skips the
            // splash layout and the timer.
            finish();
            return;
        }

            setContentView(R.layout.activity_splash);
            // The Handler uses the looper of the thread that runs initParams, so navigateToMain
            // runs on that thread once 2000 ms have passed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToMain();
                }
            }, 2000);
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
    protected void initToolbar() {

    }

    @Override
    protected void onViewClicked(View v) {

    }

    private void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // The splash is finished right after MainActivity starts, so Back from the main screen
        // does not lead back to it.
        finish();
    }
}
