/*
 * Fetches the play URL for a video and forwards each outcome to the VideoUrlView given at
 * construction. It does not extend BasePresenter, so there is no loading indicator and no
 * getView(). All three outcomes go to the same view field.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.VideoUrlApi;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.VideoUrlView;

public class VideoUrlPresenter {
    private Context mContext;
    private VideoUrlView view;
    private VideoUrlApi videoUrlApi;

    /**
     * The view is stored as given and read when each reply arrives.
     */
    public VideoUrlPresenter(Context context,VideoUrlView view){
        this.mContext = context;
        this.view = view;
        videoUrlApi = new VideoUrlApi(mContext);
    }

    /**
     * The id is passed after the callback, which is the order getVideoUrl expects.
     */
    public void loadVideoUrl(String videoId){
        if (videoUrlApi!=null){
            videoUrlApi.getVideoUrl(new DataCallback() {
                @Override
                public void onDataLoaded(Object result) {
                    // The cast to VideoUrlBean relies on getVideoUrl delivering that type on
                    // success.
                    handleVideoUrl((VideoUrlBean) result);
                }

                public void handleVideoUrl(VideoUrlBean info) {
                    // Each branch checks view, so a null view argument just drops all results.
                    if (view!=null){
                        view.showPlayUrl(info);
                    }
                }

                @Override
                public void showMessage(String message) {
                    if (view!=null){
                        view.showMessage(message);
                    }

                }

                @Override
                public void onNetworkError() {
                    if (view!=null){
                        view.onNetworkError();
                    }

                }
            },videoId);
        }
    }

}
