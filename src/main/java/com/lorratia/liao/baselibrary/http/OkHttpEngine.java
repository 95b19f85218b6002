/*
 * Has the same transport role as the JSON engine, but POST and PUT bodies are multipart form data
 * built from the params map. A File value becomes a file part, a List becomes numbered file parts,
 * and any other value becomes a text part. Requests are enqueued on one static OkHttpClient, so
 * callbacks run on OkHttp threads. A network failure or any status outside 200-299 becomes
 * onError. Unlike the JSON engine, it does not record response cookies.
 */
package com.lorratia.liao.baselibrary.http;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Okhttp请求引擎
 */

public class OkHttpEngine implements HttpEngine {

    /**
     * Static, and separate from the client in JsonHttpEngine; all instances of this class share
     * it.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * A token that is not null is sent verbatim as the cookie header. The logged URL shows the
     * params in query form, although they travel in the multipart body.
     */
    @Override
    public void post(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String token) {

        final String logUrl = RequestBuilder.appendParams(url, params);
        Log.e("Post请求路径：", logUrl);

        client.newBuilder().connectTimeout(3L, TimeUnit.SECONDS);

        RequestBody body = buildMultipartBody(params);
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(mContext).post(body);
        if (token != null) {
            requestBuilder.header("cookie", token);
        }
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                // Logs the request URL and not the response, and does so before checking the
                // status.
                Log.e("Post返回结果：", logUrl);
                if (response.isSuccessful()) {
                    callback.onSuccess(res);
                } else {
                    callback.onError();
                }

            }
        });
    }

    /**
     * Mirrors post with the PUT method, but logs under the Post label and only on success.
     */
    @Override
    public void put(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String token) {

        final String logUrl = RequestBuilder.appendParams(url, params);
        Log.e("Post请求路径：", logUrl);

        client.newBuilder().connectTimeout(5L, TimeUnit.SECONDS);

        RequestBody body = buildMultipartBody(params);
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(mContext).put(body);
        if (token != null) {
            requestBuilder.header("cookie", token);
        }
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (response.isSuccessful()) {
                    Log.e("Post返回结果：", logUrl);
                    callback.onSuccess(res);
                } else {
                    callback.onError();
                }

            }
        });
    }


    /**
     * 请求参数
     */
    protected RequestBody buildMultipartBody(Map<String, Object> params) {
        // The FORM type produces multipart/form-data. The method is protected, so a subclass can
        // change how the body is built.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        fillParts(builder, params);

        return builder.build();
    }

    private void fillParts(MultipartBody.Builder builder, Map<String, Object> params) {
        // A null map adds no parts, and so does an empty one.
        if (params == null) {
            return;
        }

        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // A File value becomes one part named by key, using the file's own name and a MIME
                // type guessed from its path. The file is read from disk when the request is
                // written.
                if (value instanceof File) {
                    File file = (File) value;
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file
                            .getAbsolutePath())), file));
                } else if (value instanceof List) {
                    try {
                        // The unchecked cast succeeds for any List. A non-File element fails at
                        // the assignment from files.get(i), the exception is printed, and parts
                        // already added for earlier elements stay in the body.
                        List<File> files = (List<File>) value;
                        for (int i = 0; i < files.size(); i++) {
                            File file = files.get(i);
                            builder.addFormDataPart(key + i, file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file
                                    .getAbsolutePath())), file));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Every other value, including null, is sent as text through string
                    // concatenation, so null becomes the text null.
                    builder.addFormDataPart(key, "" + value);
                }
            }
        }
    }

    /**
     * 获取请求参数文件类型
     */
    private String guessMimeType(String path) {
        // The JDK's file-name table looks up the type from the path. Unknown types fall back to
        // application/octet-stream.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String mimeType = fileNameMap.getContentTypeFor(path);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * Unlike get in the JSON engine, this sets no content-type header; the params go only into the
     * query string.
     */
    @Override
    public void get(Context mContext, String url, Map<String, Object> params, final RequestCallback callback) {
        String urlPath = RequestBuilder.appendParams(url, params);

        client.newBuilder().connectTimeout(5L, TimeUnit.SECONDS);
        Log.e("Get请求路径：", urlPath);
        Request request = new Request.Builder()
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
                // Logged after the callback, so an exception thrown by it skips the log.
                Log.e("Get返回结果：", res);

            }
        });
    }
}
