/*
 * Sends GET, POST and PUT requests through one shared OkHttpClient. POST and PUT parameters are
 * encoded as a single JSON object body, and GET parameters as a query string. Each call is
 * enqueued, so the callback runs on an OkHttp worker thread and not on the caller's. Status codes
 * 200-299 go to onSuccess with the full body text, and any other status or a network failure goes
 * to onError without detail. POST and PUT responses overwrite the public cookie field with the
 * set-cookie header.
 */
package com.lorratia.liao.baselibrary.http;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json格式请求引擎 Header jsonObject类型为stringobject
 */

public class JsonHttpEngine implements HttpEngine {

    /**
     * Static, so every instance of this engine shares one client and its connection pool.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Used for every JSON body, including the zero-length body sent when there are no params.
     */
    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json;");

    /**
     * Holds the last set-cookie value seen. It becomes null when a response lacks that header, and
     * it is written from OkHttp callback threads.
     */
    public String cookie = "";

    @Override
    public void post(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String requestCookie) {
        // With a null url nothing is sent and the callback is never called.
        if (url != null) {
            client.newBuilder().connectTimeout(3L, TimeUnit.SECONDS);
            // The params appear in query form here only for the log line. The request itself goes
            // to the bare url and carries the params in the JSON body.
            final String logUrl = RequestBuilder.appendParams(url, params);
            Log.e("Post请求路径：", logUrl);
            RequestBody body = buildJsonBody(params);
            Request.Builder requestBuilder = new Request.Builder()
                    .header("content-type", "application/json;")
                    .url(url).tag(mContext).post(body);
            // The caller's value is passed verbatim as the cookie header.
            if (requestCookie != null) {
                requestBuilder.header("cookie", requestCookie);
            }
            Request request = requestBuilder.build();
            // enqueue returns at once, and the callback below runs later on an OkHttp thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //获取cookie里面的session
                    JsonHttpEngine.this.cookie = response.header("set-cookie");
                    // string() reads the whole body into memory and closes it.
                    String res = response.body().string();
                    // When response.isSuccessful() is false, the body is read but onError is called instead.
                    if (response.isSuccessful()) {
                        callback.onSuccess(res);
                    } else {
                        callback.onError();
                    }
                }
            });

        }
    }

    /**
     * Same flow as post, but with the PUT method and a different timeout value passed to
     * newBuilder.
     */
    @Override
    public void put(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String requestCookie) {
        if (url != null) {
            client.newBuilder().connectTimeout(5L, TimeUnit.SECONDS);
            final String logUrl = RequestBuilder.appendParams(url, params);
            Log.e("put请求路径：", logUrl);

            RequestBody body = buildJsonBody(params);
            Request.Builder requestBuilder = new Request.Builder()
                    .header("content-type", "application/json;")
                    .url(url).tag(mContext).put(body);
            if (requestCookie != null) {
                requestBuilder.header("cookie", requestCookie);
            }
            Request request = requestBuilder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //获取cookie里面的session
                    JsonHttpEngine.this.cookie = response.header("set-cookie");
                    String res = response.body().string();
                    // Status codes outside 200-299 give the caller no body, only the onError
                    // signal.
                    if (response.isSuccessful()) {
                        callback.onSuccess(res);
                    } else {
                        callback.onError();
                    }
                }
            });


        }
    }

    /**
     * 请求参数
     */
    private RequestBody buildJsonBody(Map<String, Object> params) {
        // Every entry goes into one flat JSONObject. value is re-serialized after each successful
        // put, so it ends up holding the whole object; for example, {id=7} becomes {"id":7}.
        JSONObject json = new JSONObject();
        // Stays empty, giving a zero-length body, when params is null or empty.
        String value = "";
        if (params == null) {
            return RequestBody.create(JSON_MEDIA_TYPE, value);
        }
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                try {
                    // For a non-finite Double, JSONObject.put throws; that entry is skipped, and
                    // value keeps the text from the previous key. A null value removes the key
                    // instead of adding it.
                    json.put(key, params.get(key));
                    value = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return RequestBody.create(JSON_MEDIA_TYPE, value);
    }

    /**
     * GET carries the params only in the query string, yet it still sends the JSON content-type
     * header.
     */
    @Override
    public void get(Context mContext, String url, Map<String, Object> params, final RequestCallback callback) {
        // For example, /a with {id=7} becomes /a?id=7. Values are inserted through toString
        // exactly as they are.
        String urlPath = RequestBuilder.appendParams(url, params);

        client.newBuilder().connectTimeout(5L, TimeUnit.SECONDS);
        Log.e("Get请求路径：", urlPath);
        Request request = new Request.Builder()
                .header("content-type", "application/json;")
                .url(urlPath).tag(mContext)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                callback.onError();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //请求成功
                String res = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(res);
                } else {
                    callback.onError();
                }
                // The body is logged for failed statuses as well, after the callback has returned.
                Log.e("Get返回结果：", res);

            }
        });
    }
}
