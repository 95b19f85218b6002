/*
 * Fetches a video's detail and its play URL through two separate APIs and pushes the results to
 * the VideoView fixed at construction. loadVideoDetail reports all three outcomes. loadVideoUrl
 * reports only success and ignores refusals and network failures. Neither method shows a loading
 * indicator.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.VideoDetailApi;
import com.lorratia.liao.conferencelive.api.VideoUrlApi;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.VideoView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * Loads video details and play URLs into the VideoView given at construction.
 */
public class VideoPresenter extends BasePresenter<VideoView> {
    /**
     * Used only to build the two API objects.
     */
    private Context mContext;
    private VideoView videoView;
    private VideoDetailApi videoDetailApi;
    private VideoUrlApi videoUrlApi;
    /**
     * videoView is fixed here and is the target of the success and network-error paths.
     */
    public VideoPresenter(Context context,VideoView view){
        mContext = context;
        videoDetailApi = new VideoDetailApi(mContext);
        videoUrlApi = new VideoUrlApi(mContext);
        videoView = view;
    }

    public void loadVideoDetail(String videoId){
        if (videoDetailApi != null){
            // The result is cast to VideoDetailBean at runtime, because the callback is raw.
            videoDetailApi.getVideoDetail(videoId,new DataCallback() {
                @Override
                public void onDataLoaded(Object result) {
                    handleVideoDetail((VideoDetailBean) result);
                }

                public void handleVideoDetail(VideoDetailBean detail) {
                    if (videoView != null){
                        videoView.showVideoDetail(detail);
                    }
                }

                @Override
                public void showMessage(String message) {
                    // Unlike the other branches, this one reports through getView() rather than
                    // videoView.
                    if (getView() != null) {
                        getView().showMessage(message);
                    }

                }

                @Override
                public void onNetworkError() {
                    if (videoView != null){
                        videoView.onNetworkError();
                    }
                }
            });
        }
    }
    /**
     * videoUrlApi is set in the constructor, so it is called without a guard. getVideoUrl takes
     * the callback first and the id last.
     */
    public void loadVideoUrl(String videoId){
        videoUrlApi.getVideoUrl(new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // Assumes a VideoUrlBean result; only successes reach videoView.
                handleVideoUrl((VideoUrlBean) result);
            }

            public void handleVideoUrl(VideoUrlBean videoUrl) {
                if (videoView != null){
                    videoView.showVideoUrl(videoUrl);
                }
            }

            // Left empty, so a refused request produces no call on any view.
            @Override
            public void showMessage(String message) {

            }

            // Left empty, so a network failure is not reported to the user.
            @Override
            public void onNetworkError() {

            }
        },videoId);
    }
}
