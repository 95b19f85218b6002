/*
 * Connects UserDocumentApi to a MineDatabaseView for the user's own documents: loadMineData
 * fetches one page and removeDocuments deletes a set of documents by id. Each call gets an
 * anonymous DataCallback that casts the reply, calls hideLoading and then reports to getView() if
 * a view is attached. Both failure paths look the same to the view: a fixed failure text, or just
 * hidden progress on a network error.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.UserDocumentApi;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.MineDatabaseBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.MineDatabaseView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class MineDataPresenter extends BasePresenter<MineDatabaseView> {

    private Context mContext;
    /**
     * Built once in the constructor and final, so it cannot become null after construction.
     */
    private final UserDocumentApi mineModel;

    public MineDataPresenter(Context mContext){
        this.mContext = mContext;
        mineModel = new UserDocumentApi(mContext);
    }

    /**
     * page goes to getUserLiveDocuments as given; the reply must be a MineDatabaseBean.
     */
    public void loadMineData(String page) {
        if(mineModel==null)return;
        mineModel.getUserLiveDocuments(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleMineData((MineDatabaseBean)data);
            }

            @Override
            public void showMessage(String msg) {
                // The server msg is discarded and a fixed text is shown instead.
                hideLoading();
                if(getView()!=null){
                    getView().showMessage("失败");
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }

            // hideLoading runs even though this method never calls showLoading; the caller is
            // expected to have shown it.
            public void handleMineData(MineDatabaseBean docuPackage) {
                hideLoading();
                if(getView()!=null){
                    getView().showMineDatabase(docuPackage);
                }
            }
        }, page);
    }

    /**
     * Sends removeDocuments for ids. The BaseBean reply goes to onBaseResult.
     */
    public void removeDocuments(String ids){
        // The ids string goes to the api as one value; its format is set by the caller and
        // UserDocumentApi, not checked here.
        if(mineModel==null)return;
        mineModel.removeDocuments(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleUpdateResult((BaseBean)data);
            }

            public void handleUpdateResult(BaseBean baseBean) {
                hideLoading();
                if(getView()!=null){
                    getView().onBaseResult(baseBean);
                }
            }

            // Same fixed failure text as loadMineData, so the view cannot tell which request
            // failed from the text.
            @Override
            public void showMessage(String msg) {
                hideLoading();
                if(getView()!=null){
                    getView().showMessage("失败");
                }
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }
        }, ids);
    }
}
