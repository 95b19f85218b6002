/*
 * Base fragment that builds its view through createContentView and then runs initViews,
 * initListeners and initData in that order each time onCreateView is called. Clicks routed to it
 * pass the same 500 ms repeat guard as BaseActivity before onViewClicked. Its launch helpers start
 * activities from the host context with an enter animation.
 */
package com.lorratia.liao.baselibrary.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{

    private int lastClickId = 1;
    /* 快速点击 */
    private long lastClickTime = 0;
    /**
     * 内容View
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored before the hooks so they act on the new view; all three hooks run on every view
        // creation, not once per fragment instance.
        rootView = createContentView(inflater, container);
        /* 按照顺序初始化 */
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        boolean isNotQuicklyClick = isClickAllowed();

        // A click passes if over 500 ms have gone by since the last click that passed the time
        // test, or if it targets a different view id than the last handled one.
        if (isNotQuicklyClick || lastClickId != clickId) {
            onViewClicked(v);
            lastClickId = v.getId();
        }
    }

    private boolean isClickAllowed(){
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if(currentClickTime - lastClickTime >500) {
            flag = true;
            lastClickTime = System.currentTimeMillis();
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * 初始化事件与逻辑处理
     */
    protected abstract void initListeners();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 创建内容View
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @return 内容视图
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 当view被点击时，做出相应的响应
     * @param v Target View
     */
    protected abstract void onViewClicked(View v);

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 启动Activity
     *
     * @param klass Activity Class
     * @param enterAnim   进入动画
     */
    public void launchActivity(Class<? extends Activity> klass, int enterAnim) {
        Intent intent = new Intent(getContext(), klass);
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(enterAnim, 0);
    }
    /**
     * 启动Activity并携带参数
     *
     * @param klass Activity Class
     * @param bundle  Bundle
     * @param enterAnim   进入动画
     */
    public void launchActivityWithBundle(Class<? extends Activity> klass, Bundle bundle, int enterAnim) {
        Intent intent = new Intent(getContext(), klass);
        // With a null bundle the activity starts without extras, as launchActivity does.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(enterAnim, 0);
    }
}
