/*
 * One callback, showPlayUrl, delivering a VideoUrlBean to the implementing view.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface VideoUrlView extends MvpView{
    public void showPlayUrl(VideoUrlBean bean);

}
