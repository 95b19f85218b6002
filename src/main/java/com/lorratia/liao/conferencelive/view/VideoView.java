/*
 * Two callbacks: showVideoUrl receives a VideoUrlBean, and showVideoDetail receives a
 * VideoDetailBean, so one view gets both the URL and the detail.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface VideoView extends MvpView {
    public void showVideoUrl(VideoUrlBean bean);
    public void showVideoDetail(VideoDetailBean bean);
}
