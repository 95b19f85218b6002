package com.lorratia.liao.baselibrary.http;

import a.aa;
import a.f;
import a.t;
import a.u;
import a.v;
import a.y;
import a.z;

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
     * Static, so every OkHttpEngine instance shares this client and whatever is applied to it.
     */
    private static v client = new v();

    @Override
    public void post(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String token) {

        // Used only for logging. The request goes to the bare url and carries params in the body.
        final String logUrl = RequestBuilder.appendParams(url, params);
        Log.e("Post请求路径：", logUrl);

        // Applied to the shared client, with 3 seconds here against 5 in put and get.
        client.Kl().a(3L, TimeUnit.SECONDS);

        z body = buildMultipartBody(params);
        y.a_2 pBuilder = new y.a_2().dq(url).aC(mContext).a(body);
        // A null token sends no cookie header.
        if (token != null) {
            pBuilder.K("cookie", token);
        }
        y request = pBuilder.Kw();
        client.b(request).a(new f() {
            @Override
            public void a(a.e call, IOException e) {
                callback.onError();
            }

            @Override
            public void a(a.e call, aa response) throws IOException {
                // Every response reaches onSuccess here, whereas put checks response.Ky() first.
                String res = response.KA().KH();
                Log.e("Post返回结果：", logUrl);
                callback.onSuccess(res);

            }
        });
    }

    @Override
    public void put(Context mContext, String url, Map<String, Object> params, final RequestCallback callback, String token) {

        final String logUrl = RequestBuilder.appendParams(url, params);
        Log.e("Post请求路径：", logUrl);

        client.Kl().a(5L, TimeUnit.SECONDS);

        z body = buildMultipartBody(params);
        y.a_2 pBuilder = new y.a_2().dq(url).aC(mContext).b(body);
        if (token != null) {
            pBuilder.K("cookie", token);
        }
        y request = pBuilder.Kw();
        client.b(request).a(new f() {
            @Override
            public void a(a.e call, IOException e) {
                callback.onError();
            }

            @Override
            public void a(a.e call, aa response) throws IOException {
                String res = response.KA().KH();
                // When response.Ky() is false, no callback runs at all, neither onSuccess nor
                // onError.
                if (response.Ky()) {
                    Log.e("Post返回结果：", logUrl);
                    callback.onSuccess(res);
                }

            }
        });
    }


    /**
     * 请求参数
     */
    protected z buildMultipartBody(Map<String, Object> params) {
        u.a_2 builder = new u.a_2()
                .a(u.bng);

        fillParts(builder, params);

        return builder.JW();
    }

    private void fillParts(u.a_2 builder, Map<String, Object> params) {
        // Null or empty params add no parts.
        if (params == null) {
            return;
        }

        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.I(key, "" + params.get(key));
                Object obj = params.get(key);
                if (obj instanceof File) {
                    File file = (File) obj;
                    builder.a(key, file.getName(), z.a(t.dn(guessMimeType(file
                            .getAbsolutePath())), file));
                } else if (obj instanceof List) {
                    try {
                        List<File> files = (List<File>) obj;
                        for (int i = 0; i < files.size(); i++) {
                            File file = files.get(i);
                            builder.a(key + i, file.getName(), z.a(t.dn(guessMimeType(file
                                    .getAbsolutePath())), file));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    builder.I(key, "" + obj);
                }
            }
        }
    }

    /**
     * 获取请求参数文件类型
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String mimeType = fileNameMap.getContentTypeFor(path);
        // Paths with an unknown extension fall back to application/octet-stream.
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    @Override
    public void get(Context mContext, String url, Map<String, Object> params, final RequestCallback callback) {
        // Params go only into the query string, and no body is sent.
        String urlPath = RequestBuilder.appendParams(url, params);

        client.Kl().a(5L, TimeUnit.SECONDS);
        Log.e("Get请求路径：", urlPath);
        y request = new y.a_2()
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
                // Logged after onSuccess, so an exception thrown by the callback skips the log.
                Log.e("Get返回结果：", res);

            }
        });
    }
}
