/*
 * Loads the featured live list through BestLivesApi and pushes it to a LivesView held directly,
 * not through getView(). The isShowLoading flag given to loadLives is captured by the callback, so
 * hideLoading runs only when showLoading ran for the same call. hideLoading2 exposes the base
 * class's hideLoading to callers outside the class.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.BestLivesApi;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.LivesView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class LiveListPresenter extends BasePresenter<LivesView> {

    private Context mContext;
    /**
     * The view is passed in the constructor and kept here; the callbacks use this field, so
     * results still reach it even if no view was attached through the base class.
     */
    private LivesView livesView;
    private BestLivesApi liveModel;

    public LiveListPresenter(Context mContext, LivesView livesView){
        this.mContext = mContext;
        this.livesView = livesView;
        liveModel = new BestLivesApi(mContext);
    }

    public void hideLoading2(){
        hideLoading();
    }

    /**
     * Pass false for a silent refresh: no loading is shown and none is hidden, on success, message
     * or network error.
     */
    public void loadLives(final boolean isShowLoading) {
        if(liveModel==null)return;
        if(isShowLoading){
            showLoading(mContext);
        }
        liveModel.getBestLives(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleLives((LivesBean)data);
            }

            // The reply must be a LivesBean; it is shown only when livesView is not null.
            public void handleLives(LivesBean livesBean){
                if(isShowLoading){
                    hideLoading();
                }
                if(livesView!=null){
                    livesView.showLives(livesBean);
                }
            }

            @Override
            public void showMessage(String msg) {
                if(isShowLoading){
                    hideLoading();
                }
                if(livesView!=null){
                    livesView.showMessage(msg);
                }
            }

            @Override
            public void onNetworkError() {
                if(isShowLoading){
                    hideLoading();
                }
                if(livesView!=null){
                    livesView.hideProgress();
                }
            }
        });
    }

}
