/*
 * Asks whether the user is subscribed to a live and shows the state on a given TextView. It writes
 * to the view fixed at construction rather than through getView(). The TextView's tag links each
 * reply to the live it was requested for. Only the success path checks that tag; server messages
 * and network errors are forwarded without it.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.api.LiveSubscribeApi;
import com.lorratia.liao.conferencelive.bean.CheckSubscribeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.CheckSubscribeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class SubscribeStatePresenter extends BasePresenter<CheckSubscribeView>{
    private LiveSubscribeApi subscribeStateApi;
    /**
     * Captured at construction and used by all three callbacks; a null view drops every outcome.
     */
    private CheckSubscribeView view;
    public SubscribeStatePresenter(Context context,CheckSubscribeView view){
        subscribeStateApi = new LiveSubscribeApi(context);
        this.view = view;
    }

    /**
     * textView must be non-null, because setTag is called on it before any request is made. Any
     * earlier tag on it is overwritten.
     */
    public void checkSubscribe(String liveId, TextView textView){
       if (subscribeStateApi!=null){
           // The button is tagged with the live it is checked for. A reply that finds the button
           // rebound (to another live, or untagged by the adapter) leaves it alone.
           textView.setTag(liveId);
           subscribeStateApi.checkSubscribe(liveId, new DataCallback() {
               @Override
               public void onDataLoaded(Object result) {
                   handleResult((CheckSubscribeBean) result);
               }

               public void handleResult(CheckSubscribeBean bean) {
                   // liveId is the receiver of equals, so it must be non-null. For example, after
                   // a request for "7", a rebind that sets the tag to "9" makes the reply for "7"
                   // skip showSubscribeState.
                   if (view != null && liveId.equals(textView.getTag())){
                       view.showSubscribeState(bean,textView);
                   }
               }

               @Override
               public void showMessage(String message) {
                   // No tag check here, so a message from a stale request still reaches the view.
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

}
