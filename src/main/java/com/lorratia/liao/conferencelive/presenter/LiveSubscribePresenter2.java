/*
 * Drives a LiveSubscribeView with three UserLiveApi calls: scan-code login, a paged list of
 * subscribed lives, and a single live's details. login and loadSubscribes report to the view
 * passed in the constructor, while loadLive's result goes through getView(). The two loading
 * methods take an AVLoadingIndicatorView from the caller, show it before the request and hide it
 * on every outcome; the base class's showLoading and hideLoading are not used.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.UserLiveApi;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.LiveSubscribeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.wang.avi.AVLoadingIndicatorView;

public class LiveSubscribePresenter2 extends BasePresenter<LiveSubscribeView> {

    private Context mContext;
    /**
     * Held from the constructor and used by login and loadSubscribes; it may differ from what
     * getView() returns.
     */
    private LiveSubscribeView subscribeView;
    private UserLiveApi subscribeModel;

    public LiveSubscribePresenter2(LiveSubscribeView subscribeView, Context mContext) {
        this.subscribeView = subscribeView;
        this.mContext = mContext;
        subscribeModel = new UserLiveApi(mContext);
    }

    /**
     * Sends authCode to getScanAuthUser with no loading indicator; the reply must be a
     * LoginUserInfoBean.
     */
    public void login(String authCode) {
        if (subscribeModel == null) return;
        subscribeModel.getScanAuthUser(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleLogin((LoginUserInfoBean) data);
            }

            @Override
            public void showMessage(String msg) {
                // The server message is forwarded unchanged.
                if (subscribeView != null) {
                    subscribeView.showMessage(msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (subscribeView != null) {
                    subscribeView.hideProgress();
                }
            }

            public void handleLogin(LoginUserInfoBean loginUserInfoBean) {
                if (subscribeView != null) {
                    subscribeView.showLoginUser(loginUserInfoBean);
                }
            }
        }, authCode);
    }

    /**
     * loadingView may be null, in which case no indicator is shown or hidden; the request is still
     * sent.
     */
    public void loadSubscribes(final String page, String perPage, final AVLoadingIndicatorView loadingView) {
        if(subscribeModel==null)return;
        if(loadingView!=null){
            loadingView.show();
        }
        // page comes first, then perPage. The reply must be a UserLiveSubscribeBean.
        subscribeModel.getSubscribes(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleSubscribe((UserLiveSubscribeBean)data);
            }

            // The indicator is hidden before the list is shown, so the view sees the list with the
            // spinner already gone.
            public void handleSubscribe(UserLiveSubscribeBean subcribeBean){
                if(loadingView!=null){
                    loadingView.hide();
                }
                if(subscribeView!=null){
                    subscribeView.showSubscribe(subcribeBean);
                }

            }

            @Override
            public void showMessage(String msg) {
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (subscribeView != null) {
                    subscribeView.showMessage(msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (subscribeView != null) {
                    subscribeView.hideProgress();
                }
            }
        }, page, perPage);
    }

    /**
     * Fetches one live by liveId through getMeeting; the reply must be a LivesBean.LiveBean.
     */
    public void loadLive(String liveId, final AVLoadingIndicatorView mLoadingIndicatorView){
        if(subscribeModel==null)return;
        if(mLoadingIndicatorView!=null){
            mLoadingIndicatorView.show();
        }
        subscribeModel.getMeeting(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleLive((LivesBean.LiveBean)data);
            }

            public void handleLive(LivesBean.LiveBean liveBean){
                if(mLoadingIndicatorView!=null){
                    mLoadingIndicatorView.hide();
                }
                // This result goes through getView(), not subscribeView.
                getView().showLive(liveBean);
            }

            // On a server message only the indicator is hidden; the message is not passed to any
            // view.
            @Override
            public void showMessage(String msg) {
                if(mLoadingIndicatorView!=null){
                    mLoadingIndicatorView.hide();
                }
            }

            // A network error likewise just hides the indicator.
            @Override
            public void onNetworkError() {
                if(mLoadingIndicatorView!=null){
                    mLoadingIndicatorView.hide();
                }
            }
        }, liveId);
    }
}
