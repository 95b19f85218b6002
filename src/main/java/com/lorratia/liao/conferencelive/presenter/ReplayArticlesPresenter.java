/*
 * Loads one page of replay articles for a meeting and delivers them to a ReplayArticlesView
 * supplied with each call, not to the attached view. meetingId, page, part and offset are passed
 * as strings straight to ArticleApi.getReplayArticles. No loading dialog is used: articles go to
 * showReplayArticles, a server message to showMessage, a network error to hideProgress.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.bean.GetRepalyArticalsBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.api.ArticleApi;
import com.lorratia.liao.conferencelive.view.ReplayArticlesView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class ReplayArticlesPresenter extends BasePresenter<ReplayArticlesView> {
    private ArticleApi replayModel;

    public ReplayArticlesPresenter(Context context) {
        replayModel = new ArticleApi(context);
    }

    // Results go to the given view, not to the attached one
    public void loadArticles(String meetingId, String page, String part, String offset, ReplayArticlesView replayArticlesView) {
        if (replayModel == null) return;
        replayModel.getReplayArticles(meetingId, page, part, offset, new DataCallback<GetRepalyArticalsBean>() {
            @Override
            public void onDataLoaded(GetRepalyArticalsBean data) {
                handleReplayArticles(data, replayArticlesView);
            }

            @Override
            public void showMessage(String msg) {
                // Each callback checks the supplied view for null itself, because getView() is
                // never consulted here.
                if (replayArticlesView != null) replayArticlesView.showMessage(msg);
            }

            @Override
            public void onNetworkError() {
                if (replayArticlesView != null) replayArticlesView.hideProgress();
            }
        });
    }

    private void handleReplayArticles(GetRepalyArticalsBean bean, ReplayArticlesView replayArticlesView) {
        if (replayArticlesView != null) {
            replayArticlesView.showReplayArticles(bean);
        }
    }
}
