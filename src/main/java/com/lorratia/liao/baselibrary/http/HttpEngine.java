/*
 * Transport used by RequestBuilder: one method per HTTP verb, with the outcome reported through
 * RequestCallback. The implementations here send the last String argument of post and put as the
 * cookie header when it is not null.
 */
package com.lorratia.liao.baselibrary.http;

import android.content.Context;

import java.util.Map;

/**
 * Http 请求引擎
 */

public interface HttpEngine {

    void get(Context mContext, String url, Map<String, Object> params, RequestCallback callback);

    void post(Context mContext, String url, Map<String, Object> params, RequestCallback callback, String token);

    void put(Context mContext, String url, Map<String, Object> params, RequestCallback callback, String token);

}
