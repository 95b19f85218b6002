/*
 * One callback, showLives, receiving a whole LivesBean rather than a single LiveBean.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface LivesView extends MvpView {
    public void showLives(LivesBean bean);
}
