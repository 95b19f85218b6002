/*
 * View contract with two result callbacks: one takes an article list bean, the other a video
 * detail bean.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.GetArticlesBeanNew;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface ArticleView extends MvpView {
    public void showArticles(GetArticlesBeanNew bean);
    public void showVideoDetail(VideoDetailBean bean);
}
