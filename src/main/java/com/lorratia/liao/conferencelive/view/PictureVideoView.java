/*
 * Two callbacks: showPictures receives a PictureListBean, and showVideoDetail receives a
 * VideoDetailBean, the same detail type ArticleView and VideoView use.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.PictureListBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface PictureVideoView extends MvpView {
    public void showPictures(PictureListBean pictures);
    public void showVideoDetail(VideoDetailBean bean);

}
