/*
 * One callback, showReplayArticles, delivering a GetRepalyArticalsBean to the implementing view.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.GetRepalyArticalsBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface ReplayArticlesView extends MvpView {
    public void showReplayArticles(GetRepalyArticalsBean articles);
}
