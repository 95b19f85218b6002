/*
 * Adds no methods; only the MvpView contract applies to implementers.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface BaseView extends MvpView {
}
