/*
 * Calls two document endpoints for one meeting: a paged listing and a download request. In both,
 * the meeting id is spliced into the request path. Each method builds a one-off RequestBuilder
 * call with an OkHttpEngine and reads the reply as a BaseBean envelope. Code "0" with non-empty
 * data counts as success; anything else shows the server message. Null bodies and failed requests
 * both end in onNetworkError.
 */
package com.lorratia.liao.conferencelive.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.baselibrary.http.RequestBuilder;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.DucumentsBean_out;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.AuthenticatedCallback;

/**
 * desc：文档
 */
public class DocumentApi {

    /**
     * Shared by both methods as the argument to RequestBuilder.create.
     */
    private Context mContext;

    public DocumentApi(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * page is sent exactly as the caller passes it and per-page is fixed at 10, so the caller
     * tracks which page comes next. meetingId is concatenated into the path as is; for example "7"
     * gives .../live/7/documents.
     */
    public void getDocuments (final DataCallback<DucumentsBean_out> callback, String meetingId, String page) {
          RequestBuilder.create(mContext)
                  .get()
                  .addParam("page",page)
                  .addParam("per-page",10)
                  .url("https://api.meetings.example/v1/social/live/"+meetingId+"/documents")
                  .setEngine(new OkHttpEngine())
                  .execute(new AuthenticatedCallback() {
                      @Override
                      public void onResponse(String json) {
                          if (null != json) {
                              BaseBean baseBean = JSON.parseObject(json, BaseBean.class);

                              // Both checks are needed: a reply such as {"code":"0","data":""}
                              // goes to showMessage rather than being parsed.
                              if (baseBean.getCode().equals("0") && !TextUtils.isEmpty(baseBean.getData())) {
                                  // data holds a nested JSON string, which is parsed a second time
                                  // into DucumentsBean_out.
                                  DucumentsBean_out bean_out = JSON.parseObject(baseBean.getData(), DucumentsBean_out.class);

                                  callback.onDataLoaded(bean_out);
                              } else {
                                  callback.showMessage(baseBean.getMessage());
                              }

                          } else {
                              callback.onNetworkError();
                          }
                      }

                      @Override
                      public void onRequestFailed() {
                          callback.onNetworkError();
                      }
                  });
    }

    /**
     * POSTs to the path built from both ids. On success the whole BaseBean envelope, not a parsed
     * payload, goes to onDataLoaded, and the caller reads getData itself.
     */
    public void downloadDocument (final DataCallback<BaseBean> callback, String meetingId, String documentId) {
         RequestBuilder.create(mContext)
                 .post()
                 .addParam("","")
                 .url("https://api.meetings.example/v1/social/live/"+meetingId+"/document/"+documentId+"/download")
                 .setEngine(new OkHttpEngine())
                 .execute(new AuthenticatedCallback() {
                     @Override
                     public void onResponse(String json) {
                         if (null != json) {
                             BaseBean bean = JSON.parseObject(json, BaseBean.class);

                             // Success still requires non-empty data, even though this method
                             // never parses data.
                             if (bean.getCode().equals("0") && !TextUtils.isEmpty(bean.getData())) {
                                 callback.onDataLoaded(bean);
                             } else {
                                 callback.showMessage(bean.getMessage());
                             }

                         } else {
                             callback.onNetworkError();
                         }
                     }

                     @Override
                     public void onRequestFailed() {
                         // A failed request gets the same handling as a null body.
                         callback.onNetworkError();
                     }
                 });

    }
}
