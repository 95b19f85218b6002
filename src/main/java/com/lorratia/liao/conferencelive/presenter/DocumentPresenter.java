/*
 * Wraps DocumentApi for a DocumentsView: loadDocuments fetches a page of a meeting's documents and
 * addDocument asks for one document to be downloaded. Each method passes an anonymous DataCallback
 * that casts the reply to its bean type and hands it to the attached view. Every outcome calls
 * hideLoading, and the view is reached through getView() with a null check, so a reply that
 * arrives after the view is gone is dropped.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;

import com.lorratia.liao.conferencelive.api.DocumentApi;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.DucumentsBean_out;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.view.DocumentsView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class DocumentPresenter extends BasePresenter<DocumentsView> {

    private Context mContext;
    /**
     * Created once in the constructor and never reassigned, so the null guards in both methods
     * only matter if the constructor fails partway.
     */
    private final DocumentApi documentModel;

    public DocumentPresenter(Context mContext){
        this.mContext = mContext;
        documentModel = new DocumentApi(mContext);
    }

    /**
     * Sends meetingId and page to DocumentApi.getDocuments after the callback; the reply must be a
     * DucumentsBean_out or the cast throws.
     */
    public void loadDocuments(String meetingId, String page) {
        if(documentModel==null)return;
        documentModel.getDocuments(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleDocuments((DucumentsBean_out)data);
            }

            @Override
            public void showMessage(String msg) {
                // Shows a fixed text instead of the server's msg, so the view never sees the
                // actual error.
                hideLoading();
                if(getView()!=null){
                    getView().showMessage("失败");
                }
            }

            @Override
            public void onNetworkError() {
                // A network error hides progress but shows no message.
                hideLoading();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }

            public void handleDocuments(DucumentsBean_out docuPackage) {
                hideLoading();
                if(getView()!=null){
                    getView().showDocuments(docuPackage);
                }
            }
        }, meetingId, page);
    }

    /**
     * Passes meetingId and documentId to downloadDocument; the BaseBean reply reaches the view
     * through onDownloadSuccess.
     */
    public void addDocument(String meetingId, String documentId){
        if(documentModel==null)return;
        documentModel.downloadDocument(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleDownload((BaseBean)data);
            }

            public void handleDownload(BaseBean baseBean){
                hideLoading();
                if(getView()!=null){
                    getView().onDownloadSuccess(baseBean);
                }
            }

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
        }, meetingId, documentId);
    }
}
