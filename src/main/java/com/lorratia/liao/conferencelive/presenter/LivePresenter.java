/*
 * A presenter bound to BaseView with no members of its own, so all of its behaviour comes from
 * BasePresenter.
 */
package com.lorratia.liao.conferencelive.presenter;

import com.lorratia.liao.conferencelive.view.BaseView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class LivePresenter extends BasePresenter<BaseView> {
}
