/*
 * One callback, showPurse, delivering a PurseBean to the implementing view.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.PurseBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface PurseView extends MvpView {
    public void showPurse(PurseBean bean);
}
