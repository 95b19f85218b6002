/*
 * Declares no methods of its own; only MvpView's contract applies.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface NoticeView extends MvpView {

}
