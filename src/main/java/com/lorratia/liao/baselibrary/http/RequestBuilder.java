/*
 * Fluent builder that collects a URL, a method and parameters, then hands them to a static
 * HttpEngine in execute. Before sending, the callback may rewrite the URL, and a null callback is
 * replaced by the no-op EMPTY one. The engine defaults to JsonHttpEngine, and setEngine swaps it
 * for every builder. appendParams is also a shared helper that the engines use to render params as
 * a query string.
 */
package com.lorratia.liao.baselibrary.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求构建工具类
 */
public class RequestBuilder {

    private Context mContext;
    /**
     * Keyed by name, so adding the same key twice keeps the last value. HashMap iteration order
     * decides the order of the params in the query string and in the body.
     */
    private Map<String, Object> params;

    /**
     * Static, so it is shared by all builders, including ones that already exist.
     */
    private static HttpEngine engine = new JsonHttpEngine();
    private String mUrl;
    // 请求类型：17 为 post，34 为 get，51 为 put
    private int mType = 34;
    /**
     * Never assigned in this class, so post and put always pass null and no cookie header is
     * added.
     */
    private String cookie;

    private RequestBuilder(Context mContext) {
        this.mContext = mContext;
        params = new HashMap<>();
    }

    /**
     * 创建实例
     */
    public static RequestBuilder create(Context mContext) {
        return new RequestBuilder(mContext);
    }

    /**
     * url
     */
    public RequestBuilder url(String url) {
        mUrl = url;
        return this;
    }

    /**
     * 设置post方法
     */
    public RequestBuilder post() {
        mType = 17;
        return this;
    }

    /**
     * 设置put方法
     */
    public RequestBuilder put() {
        mType = 51;
        return this;
    }

    /**
     * 设置get方法
     */
    public RequestBuilder get() {
        mType = 34;
        return this;
    }

    /**
     * 添加请求参数
     */
    public RequestBuilder addParam(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * 执行请求
     */
    public void execute(RequestCallback callback) {

        // EMPTY returns the URL unchanged and ignores the outcome. The result of interceptUrl
        // overwrites mUrl, so a second execute on the same builder intercepts the already
        // rewritten URL. Only one of the three type checks below can match.
        if (callback == null) {
            callback = RequestCallback.EMPTY;
        }

        //callback回调给外部处理Url
        mUrl = callback.interceptUrl(mContext, params, mUrl);

        //post请求
        if (mType == 17) {
            sendPost(mUrl, params, callback, cookie);
        }

        //get请求
        if (mType == 34) {
            sendGet(mUrl, params, callback);
        }

        //put请求
        if (mType == 51) {
            sendPut(mUrl, params, callback, cookie);
        }

    }

    /**
     * Although it returns this, it assigns the static engine, which changes the engine for every
     * later request from any builder.
     */
    public RequestBuilder setEngine(HttpEngine engine) {
        RequestBuilder.engine = engine;
        return this;
    }

    ////发送get请求
    private void sendGet(String url, Map<String, Object> params, RequestCallback callback) {
        engine.get(mContext, url, params, callback);
    }

    //发送post请求
    private void sendPost(String url, Map<String, Object> params, RequestCallback callback, String requestCookie) {
        engine.post(mContext, url, params, callback, requestCookie);
    }

    //发送put请求
    private void sendPut(String url, Map<String, Object> params, RequestCallback callback, String requestCookie) {
        engine.put(mContext, url, params, callback, requestCookie);
    }

    /**
     * 拼接url和参数,保证url的正确性
     */
    public static String appendParams(String url, Map<String, Object> params) {
        // Returns url untouched for null or empty params, and null when url is null but params
        // exist. Otherwise it adds '?' or '&' as needed, writes each key=value followed by '&',
        // then drops the last '&'. For example, /a?x=1 with {id=7} gives /a?x=1&id=7, and /a?
        // gives /a?id=7.
        String result = url;
        if (params != null && params.size() > 0) {
            if (url != null) {
                StringBuffer sb = new StringBuffer(url);
                if (!url.contains("?")) {
                    sb.append("?");
                } else {
                    if (!url.endsWith("?")) {
                        sb.append("&");
                    }
                }
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append(entry.getKey() + "=" + entry.getValue() + "&");
                }
                sb.deleteCharAt(sb.length() - 1);
                result = sb.toString();
            } else {
                result = null;
            }
        }

        return result;

    }

}
