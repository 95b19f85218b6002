/*
 * Shows one fragment at a time in a single container of a FragmentManager. switchTo hides every
 * fragment the manager holds and, in the same transaction, either shows the target or adds it if
 * the manager does not have it yet.
 */
package com.lorratia.liao.baselibrary.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Fragment切换器
 */
public class FragmentSwitcher {
    private int containerId;
    private FragmentManager mFragmentManager;


    /**
     * 初始化Switcher
     */
    public FragmentSwitcher(FragmentManager fragmentManager, int containerId) {
        this.containerId = containerId;
        this.mFragmentManager = fragmentManager;
    }


    /**
     * 往容器中添加一个Fragment
     */
    public void add(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(containerId, fragment);
        // commit schedules the transaction to run later on the main thread rather than at once.
        transaction.commit();
    }


    /**
     * 进行Fragment切换
     */
    public void switchTo(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        /* 先把所有fragment隐藏起来 */
        List<Fragment> fragments = mFragmentManager.getFragments();
        // The target is hidden here too when present; the later show in the same transaction makes
        // it visible again.
        for (Fragment item : fragments) {
            transaction.hide(item);
        }

        /* 真正处理目标fragment，如果有就显示，没有则添加 */
        if (!fragments.contains(fragment)) {
            transaction.add(containerId, fragment);
        } else {
            transaction.show(fragment);
        }
        // Allowing state loss lets the switch commit even after the host has saved its state, and
        // then the change is not kept in that saved state.
        transaction.commitAllowingStateLoss();
    }
}
