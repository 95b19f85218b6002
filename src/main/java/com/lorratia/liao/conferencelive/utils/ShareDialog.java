/*
 * Builds an ACTION_SEND text intent and starts it through a chooser, so the user picks the app
 * that receives the share. The constructor only stores the title, summary and link; show() builds
 * and starts the intent.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Shares a page through the system share sheet: the title as subject, the summary and the link as
 * text. The sheet takes text only, so the thumbnail and the image URL are not sent.
 */
public class ShareDialog {

    private final Context mContext;
    private final String title;
    private final String summary;
    private final String targetUrl;

    /**
     * The thumb and imageUrl parameters are accepted but not kept.
     */
    public ShareDialog(Context context, String title, String summary, String targetUrl, Bitmap thumb, String imageUrl) {
        this.mContext = context;
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The summary and the link are joined with a newline. A null value is written as the text
        // "null".
        send.putExtra(Intent.EXTRA_TEXT, summary + "\n" + targetUrl);
        // The chooser title is the Chinese for "Share to".
        Intent chooser = Intent.createChooser(send, "分享到");
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(chooser);
    }
}
