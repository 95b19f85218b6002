/*
 * Loads a live's article list and a video's detail through one ArticleApi and forwards each
 * outcome to an ArticleView. loadArticles reports to the view passed on each call, while
 * loadVideoDetail reports to the articleView fixed at construction. Neither uses BasePresenter's
 * getView(), so attaching a view there changes nothing here. Each anonymous callback casts the
 * untyped result to the bean it expects before passing it on.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.ArticleApi;
import com.lorratia.liao.conferencelive.bean.GetArticlesBeanNew;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.ArticleView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class LiveDetailPresenter extends BasePresenter<ArticleView>{
    /**
     * Built in the constructor and never reassigned, so the null checks in both load methods
     * always pass.
     */
    private ArticleApi articleApi;
    /**
     * Target for loadVideoDetail only; loadArticles ignores it in favour of its own view argument.
     */
    private ArticleView articleView;
    public LiveDetailPresenter(Context context,ArticleView view){
        articleApi = new ArticleApi(context);
        this.articleView = view;
    }

    /**
     * The view argument is captured by the callback and receives all three outcomes. A null view
     * silently drops them, and the paging values are passed on unchanged.
     */
    public void loadArticles(String liveId,String action,String part,String offset,ArticleView view) {
       if (articleApi!=null){
           // The callback is raw, so the cast to GetArticlesBeanNew is checked only at runtime. A
           // different result type from ArticleApi would throw ClassCastException here.
           articleApi.getLiveArticles(liveId, action, part, offset, new DataCallback() {
               @Override
               public void onDataLoaded(Object result) {
                   handleArticles((GetArticlesBeanNew) result);
               }

               public void handleArticles(GetArticlesBeanNew articles) {
                   if (view != null){
                       view.showArticles(articles);
                   }
               }

               @Override
               public void showMessage(String message) {
                    if (view != null){
                        view.showMessage(message);
                    }
               }

               @Override
               public void onNetworkError() {
                   if (view != null){
                       view.onNetworkError();
                   }
               }
           });
       }
    }



    public void loadVideoDetail(String videoId){
        if (articleApi != null){
            // The result is cast to VideoDetailBean at runtime, because the callback is raw.
            articleApi.getVideoDetail(videoId,new DataCallback() {
                @Override
                public void onDataLoaded(Object result) {
                    handleVideoDetail((VideoDetailBean) result);
                }

                public void handleVideoDetail(VideoDetailBean detail) {
                    // If articleView is null, the result is dropped without any report.
                    if (articleView != null){
                        articleView.showVideoDetail(detail);
                    }
                }

                @Override
                public void showMessage(String message) {
                    if (articleView != null){
                        articleView.showMessage(message);
                    }

                }

                @Override
                public void onNetworkError() {
                    if (articleView != null){
                        articleView.onNetworkError();
                    }
                }
            });
        }
    }
}
