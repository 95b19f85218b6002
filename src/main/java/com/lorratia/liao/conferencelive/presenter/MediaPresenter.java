/*
 * Fetches a meeting's photo list and a video's details through one MeetingApi and hands each
 * result to the attached PictureVideoView. Photo loading takes a caller-owned
 * AVLoadingIndicatorView, shows it before the request and hides it on every outcome: success,
 * server message or network error. Video detail loading uses no indicator. Every view call first
 * checks getView() for null, so a result that arrives after the view has gone is dropped.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.bean.PictureListBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.MeetingApi;
import com.lorratia.liao.conferencelive.view.PictureVideoView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.wang.avi.AVLoadingIndicatorView;

public class MediaPresenter extends BasePresenter<PictureVideoView> {
    private Context mContext;
    /**
     * Set once in the constructor and never reassigned in this class; each load method still
     * returns early, without any callback, if it is null.
     */
    private MeetingApi pictureModel;

    public MediaPresenter(Context context) {
        this.mContext = context;
        this.pictureModel = new MeetingApi(context);
    }

    /**
     * avi may be null, because every branch checks it before showing or hiding. meetingId and part
     * go unchanged to MeetingApi.getPhotos.
     */
    public void loadPictures(String meetingId, String part, AVLoadingIndicatorView avi) {
        if (pictureModel == null) return;
        if (avi != null) avi.show();
        pictureModel.getPhotos(meetingId, part, new DataCallback<PictureListBean>() {
            @Override
            public void onDataLoaded(PictureListBean data) {
                handlePictures(data, avi);
            }

            @Override
            public void showMessage(String msg) {
                if (avi != null) avi.hide();
                if (getView() != null) getView().showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                if (avi != null) avi.hide();
                // A network error gives the view no message; only hideProgress is called.
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    private void handlePictures(PictureListBean bean, AVLoadingIndicatorView avi) {
        // The indicator is hidden before the view check, so it disappears even when no view is
        // attached.
        if (avi != null) avi.hide();
        if (getView() != null) {
            getView().showPictures(bean);
        }
    }

    /**
     * No indicator or dialog is involved, so the view manages its own progress for this request.
     */
    public void loadVideoDetail(String id) {
        if (pictureModel == null) return;
        pictureModel.getVideoDetail(id, new DataCallback<VideoDetailBean>() {
            @Override
            public void onDataLoaded(VideoDetailBean data) {
                handleVideoDetail(data);
            }

            @Override
            public void showMessage(String msg) {
                if (getView() != null) getView().showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                if (getView() != null) getView().hideProgress();
            }
        });
    }

    private void handleVideoDetail(VideoDetailBean bean) {
        if (getView() != null) {
            getView().showVideoDetail(bean);
        }
    }
}
