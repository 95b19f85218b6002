/*
 * Contract that LiveDocumentFragment implements: showDocuments receives one page of documents, and
 * onDownloadSuccess receives a download result.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.DucumentsBean_out;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface DocumentsView extends MvpView {
    public void showDocuments(DucumentsBean_out bean);
    public void onDownloadSuccess(BaseBean bean);
}
