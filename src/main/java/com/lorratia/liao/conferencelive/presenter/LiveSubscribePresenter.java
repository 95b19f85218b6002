/*
 * Books and cancels a subscription to a live through two API objects created in the constructor.
 * Results go to different targets: subscribe reports to the view passed on each call, while
 * unsubscribe reports through getView(). For unsubscribe, a view must therefore be attached
 * through BasePresenter before the reply arrives. The stored Context is used both to build the
 * APIs and for showLoading.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.LiveSubscribeApi2;
import com.lorratia.liao.conferencelive.api.LiveUnsubscribeApi;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.BaseResultView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

/**
 * Subscribe and unsubscribe actions. Both show a loading indicator that every callback branch hides
 * before reporting.
 */
public class LiveSubscribePresenter extends BasePresenter<BaseResultView>{
    private LiveSubscribeApi2 subscribeApi;
    private LiveUnsubscribeApi unsubscribeApi;
    /**
     * Needed by showLoading on every call, not only during construction.
     */
    private Context mContext;
    public LiveSubscribePresenter(Context context){
        mContext = context;
        subscribeApi = new LiveSubscribeApi2(mContext);
        unsubscribeApi = new LiveUnsubscribeApi(context);
    }

    /**
     * The view argument is captured by the callback; a null view still gets the loading indicator
     * hidden but receives no outcome.
     */
    public void subscribe(String liveId,BaseResultView view){
        showLoading(mContext);
        subscribeApi.subscribe(liveId,new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // LiveSubscribeApi2 delivers its BaseBean envelope on success, which this cast
                // relies on.
                handleResult((BaseBean) result);
            }

            public void handleResult(BaseBean baseBean) {
                hideLoading();
                if (view != null){
                    view.onSuccess(baseBean);
                }
            }

            @Override
            public void showMessage(String message) {
                hideLoading();
                if (view != null){
                    view.showMessage(message);
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if (view != null){
                    view.onNetworkError();
                }
            }
        });
    }

    /**
     * No view argument: getView() is read when the reply arrives, so a view detached before then
     * gets nothing.
     */
    public void unsubscribe(String liveId){
        showLoading(mContext);
        unsubscribeApi.unsubscribe(liveId,new DataCallback() {
            @Override
            public void onDataLoaded(Object result) {
                // The cast assumes the unsubscribe API also delivers a BaseBean envelope on
                // success.
                handleResult((BaseBean) result);
            }

            public void handleResult(BaseBean baseBean) {
                hideLoading();
                // A done cancel is the unbooked outcome, reported through onFailure, as subscribe
                // reports a done booking through onSuccess; a refused one goes to showMessage.
                if (getView() != null){
                    getView().onFailure(baseBean);

                }
            }

            @Override
            public void showMessage(String message) {
                hideLoading();
                if (getView() != null){
                    getView().showMessage(message);
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if (getView() != null){
                    getView().onNetworkError();
                }
            }
        });
    }
}
