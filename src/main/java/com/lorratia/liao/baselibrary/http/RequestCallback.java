/*
 * Contract for RequestBuilder.execute. interceptUrl runs first on the thread that calls execute
 * and may return a different URL. The engine then reports onSuccess with the raw body text, or
 * onError.
 */
package com.lorratia.liao.baselibrary.http;

import android.content.Context;

import java.util.Map;

/**
 * 请求回调
 */

public interface RequestCallback {

    String interceptUrl(Context mContext, Map<String, Object> params, String url);

    void onSuccess(String jsonStr);

    void onError();

    /**
     * 空回调处理
     */
    RequestCallback EMPTY = new RequestCallback() {
        @Override
        public String interceptUrl(Context mContext, Map<String, Object> params, String url) {
            // Returns the URL unchanged, so EMPTY sends the request as built and discards its
            // outcome.
            return url;
        }

        @Override
        public void onSuccess(String jsonStr) {}

        @Override
        public void onError() {}
    };
}
