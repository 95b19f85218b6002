package com.lorratia.liao.baselibrary.http;

import a.aa;
import a.f;
import a.t;
import a.v;
import a.y;
import a.z;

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

    private static v client = new v();
    public static final t JSON_MEDIA_TYPE
            = t.dn("application/json;");

    /**
     * Overwritten by each post or put response, so it holds the value from whichever finished
     * last.
     */
    public String cookie = "";

    @Override
    public void post(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String requestCookie) {
        // A null url sends nothing and calls no callback.
        if (url != null) {
            client.Kl().a(3L, TimeUnit.SECONDS);
            // Used only for logging. params travel in the JSON body.
            final String logUrl = RequestBuilder.appendParams(url, params);
            Log.e("Post请求路径：", logUrl);
            z body = buildJsonBody(params);
            y.a_2 requestBuilder = new y.a_2()
                    .K("content-type", "application/json;")
                    .dq(url).aC(mContext).a(body);
            if (requestCookie != null) {
                requestBuilder.K("cookie", requestCookie);
            }
            y request = requestBuilder.Kw();
            client.b(request).a(new f() {
                @Override
                public void a(a.e call, IOException e) {
                    callback.onError();
                }

                @Override
                public void a(a.e call, aa response) throws IOException {
                    //获取cookie里面的session
                    JsonHttpEngine.this.cookie = response.dp("set-cookie");
                    String res = response.KA().KH();
                    // When response.Ky() is false, the body is read but onError is called instead.
                    if (response.Ky()) {
                        callback.onSuccess(res);
                    } else {
                        callback.onError();
                    }
                }
            });

        }
    }

    @Override
    public void put(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String requestCookie) {
        if (url != null) {
            client.Kl().a(5L, TimeUnit.SECONDS);
            final String logUrl = RequestBuilder.appendParams(url, params);
            Log.e("put请求路径：", logUrl);

            z body = buildJsonBody(params);
            y.a_2 requestBuilder = new y.a_2()
                    .K("content-type", "application/json;")
                    .dq(url).aC(mContext).b(body);
            if (requestCookie != null) {
                requestBuilder.K("cookie", requestCookie);
            }
            y request = requestBuilder.Kw();
            client.b(request).a(new f() {
                @Override
                public void a(a.e call, IOException e) {
                    callback.onError();
                }

                @Override
                public void a(a.e call, aa response) throws IOException {
                    //获取cookie里面的session
                    JsonHttpEngine.this.cookie = response.dp("set-cookie");
                    String res = response.KA().KH();
                    if (response.Ky()) {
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
    private z buildJsonBody(Map<String, Object> params) {
        JSONObject jo = new JSONObject();
        String value = "";
        // Null or empty params both give an empty-string body, not "{}".
        if (params == null) {
            return z.a(JSON_MEDIA_TYPE, value);
        }
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                try {
                    // Android's JSONObject drops a key whose value is null. A JSONException skips
                    // only that key.
                    jo.put(key, params.get(key));
                    // Example: {a=1} yields {"a":1}.
                    value = jo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return z.a(JSON_MEDIA_TYPE, value);
    }

    @Override
    public void get(Context mContext, String url, Map<String, Object> params, final RequestCallback callback) {
        // Unlike post and put, there is no null-url check here.
        String urlPath = RequestBuilder.appendParams(url, params);

        client.Kl().a(5L, TimeUnit.SECONDS);
        Log.e("Get请求路径：", urlPath);
        y request = new y.a_2()
                .K("content-type", "application/json;")
                .dq(urlPath).aC(mContext)
                .Kw();
        client.b(request).a(new f() {
            @Override
            public void a(a.e call, IOException e) {
                //请求失败
                callback.onError();

            }

            @Override
            public void a(a.e call, aa response) throws IOException {

                //请求成功
                String res = response.KA().KH();
                callback.onSuccess(res);
                Log.e("Get返回结果：", res);

            }
        });
    }
}
