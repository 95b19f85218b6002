/*
 * Base screen for the library's activities: onCreate drives a subclass through five abstract setup
 * hooks in a fixed order, and clicks on views that use this activity as their listener pass a 500
 * ms repeat guard before reaching onViewClicked. It also starts other activities with a
 * caller-chosen enter animation and plays R.anim.activity_end when Back closes it. Status bar
 * styling is handed to StatusBarUtil and swipe-to-close to SwipeBackLayout. The guard's two
 * fields, lastClickId and lastClickTime, are shared by onClick and isClickAllowed.
 */
package com.lorratia.liao.baselibrary.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorratia.liao.baselibrary.R;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Id of the last view whose click was passed on; a click on a different id is passed on
     * without the time check.
     */
    private int lastClickId = 1;
    /* 快速点击 */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here, so a subclass must set its content in a hook that runs before its
        // view lookups; parameters are read first so the later hooks can use them.
        initParams();
        initViews();
        initListeners();
        initToolbar();
        initData();
    }

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 初始化事件与逻辑处理
     */
    protected abstract void initListeners();

    /**
     * 初始化Toolbar
     */
    protected abstract void initToolbar();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * Wraps the decor view's current first child in a SwipeBackLayout, so the window must already
     * hold its views when this is called.
     */
    public void attachSwipeBack() {
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeBackLayout.attachToActivity(this);
    }

    /**
     * 启动Activity并携带参数
     *
     * @param toWhere Activity Class
     * @param bundle  Bundle
     * @param enterAnim  进入动画
     */
    public void startActivityWithBundle(Class<? extends Activity> toWhere, Bundle bundle, int enterAnim) {
        Intent intent = new Intent(this, toWhere);
        // A null bundle just starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // An exit animation of 0 means this activity plays none while the new one enters.
        overridePendingTransition(enterAnim, 0);
    }

    /**
     * 启动Activity
     * @param klass  Activity Class
     * @param enterAnim 进入动画
     */
    public void launchActivity(Class<? extends Activity> klass, int enterAnim) {
        startActivity(new Intent(BaseActivity.this, klass));
        overridePendingTransition(enterAnim, 0);
    }

    public <T extends View> T findView(int id) {
        // If T does not match the view, a ClassCastException is thrown where the
        // result is assigned.
        return super.findViewById(id);
    }

    public void setTransparentStatusBar() {
        StatusBarUtil.setTransparent(this);
    }

    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        boolean isNotQuicklyClick = isClickAllowed();

        // Example: A clicked at 0 ms runs; A again at 300 ms is dropped; B at 400 ms runs by the
        // id test, yet lastClickTime stays 0, so B again at 450 ms is dropped.
        if (isNotQuicklyClick || lastClickId != clickId) {
            onViewClicked(v);
            lastClickId = v.getId();
        }
    }

    private boolean isClickAllowed(){
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        // The stamp moves only when a click passes this test, so the 500 ms window counts from the
        // last click that passed it.
        if(currentClickTime - lastClickTime >500) {
            flag = true;
            lastClickTime = System.currentTimeMillis();
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * 当view被点击时，做出相应的响应
     * @param v Target View
     */
    protected abstract void onViewClicked(View v);


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            // Called after finish so that R.anim.activity_end becomes this activity's exit
            // animation; every key, Back included, returns false.
            overridePendingTransition(0, R.anim.activity_end);
        }
        return false;
    }

    /**
     * 设置退出页面动画
     * @param exitAnim ExitAnim to play
     */
    public void setExitAnimation(int exitAnim) {
        overridePendingTransition(0, exitAnim);
    }
}
