/*
 * Handles replies to requests that need a logged-in user. interceptUrl appends the stored access
 * token and a version parameter to each url, and it remembers the Context it was given. The
 * response hooks then post their work to that Context's UI thread. So interceptUrl must run before
 * onError or onSuccess, and the Context must be an Activity. A JSON reply with code "1003" clears
 * the saved preferences and shows the logout dialog if the user was logged in. Any other coded
 * reply goes to onResponse, and a reply with no code, or one that cannot be parsed, goes to
 * onRequestFailed.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorratia.liao.baselibrary.http.RequestCallback;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.utils.UrlUtils;

/**
 * 需要用户登录验证的请求，继承该类，实现响应回调即可
 * 必须有accessToken才能请求
 */


public abstract class AuthenticatedCallback implements RequestCallback {
    /**
     * Set only by interceptUrl and cast to Activity by both callbacks. It is null until a url has
     * been intercepted.
     */
    private Context mContext;

    @Override
    public String interceptUrl(Context context, Map<String, Object> params, final String url) {
        // Each intercepted request overwrites this field, so one instance posts to the most recent
        // context it saw.
        mContext = context;
        // If no token is stored, "access-token=" is sent with an empty value. The "?" assumes the
        // url carries no query string yet.
        // The setting "conferencelive.api" (a system property, e.g. http://127.0.0.1:8080) points
        // the scheme, host and port of every request at another server; unset, the url stays.
        String api = System.getProperty("conferencelive.api");
        return (api == null ? url : url.replaceFirst("^[a-z]+://[^/]+", api))  + "?" + "access-token=" + AppPrefs.getPreferences(context).getString("ACCESS_TOKEN", "") + UrlUtils.versionParam("v1");
    }

    @Override
    public void onError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The subclass's failure hook always runs on the UI thread, whatever thread
                // reported the error.
                onRequestFailed();
            }
        });
    }

    @Override
    public void onSuccess(final String json) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing also runs on the UI thread, so every subclass hook called below runs
                    // there.
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply without a "code" key counts as a failure, not as a response.
                    if (jsonObject.has("code")) {
                        String code = jsonObject.getString("code");
                        // For code "1003" neither onResponse nor onRequestFailed is called, so the
                        // subclass gets no callback at all.
                        if (code.equals("1003")) {
                            if (AppPrefs.isLoggedIn(mContext)) {
                                Log.e("测试", "异地登录");
                                SharedPreferences.Editor editor = AppPrefs.getPreferences(mContext).edit();
                                // clear followed by commit empties the whole preference file that
                                // interceptUrl reads the token from. Later requests then send an
                                // empty access-token value.
                                editor.clear();
                                editor.commit();
                                LogoutDialog.getInstance(mContext).show();

                            } else {
                                Log.e("测试", "token为空");
                            }
                            Log.e("code", code);
                            return;
                        }
                        onResponse(json);
                    } else {
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is handled the same way as a reply without a code.
                    e.printStackTrace();
                    onRequestFailed();
                }
            }
        });

    }

    public abstract void onResponse(String json);

    public abstract void onRequestFailed();

}
