package com.lorratia.liao.framelibrary.mvp;

/**
 * The type every screen's view belongs to. It declares nothing; MvpView adds the callbacks.
 */
public interface BaseView {
}
