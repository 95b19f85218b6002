/*
 * Drives media downloads through a TBMPlayer and turns its status callbacks into typed listener
 * events. The player reports through playingHandler.onStatus, which posts each report to a Handler
 * on the main looper, so every listener runs on the main thread in arrival order. handleMessage
 * routes what 9 reports by arg1 to the progress, info or error parser. Each parser reads JSON or a
 * raw string and calls an inner listener, which forwards to whatever outer listener the caller
 * set. Control calls such as startDownloadMedia pass straight to the player, and start also resets
 * the shared progress high-water mark.
 */
package com.alivc.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频下载类。
 */

public class AlivcMediaDownloader {

    private static final String TAG = AlivcMediaDownloader.class.getSimpleName();

    /**
     * A single player instance, created in the constructor with a null first argument and
     * playingHandler, receives every setting and control call below.
     */
    private TBMPlayer downloader;
    private static final int DOWNLOAD_ERROR_STOPPED = 100;
    private static final int DOWNLOAD_ERROR_UNKNOW = 101;
    private static final int DOWNLOAD_ERROR_SOURCE_OPEN_FAIL = 102;
    private static final int DOWNLOAD_ERROR_DEST_OPEN_FAIL = 103;
    private static final int DOWNLOAD_ERROR_DISK_FULL = 104;
    private static final int DOWNLOAD_ERROR_URLSIZE = 105;
    private static final int DOWNLOAD_ERROR_CURLINIT = 106;
    private static final int DOWNLOAD_ERROR_CURLDOWNLOAD = 107;
    private static final int DOWNLOAD_ERROR_CURLOPT = 108;

    /**
     * Bound to the main looper, so handling happens on the main thread whatever thread posts the
     * message. Only what 9 is acted on; other what values, and arg1 codes other than 24, 25 and 26
     * under 9, are ignored.
     */
    private Handler mDownloadStatusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;

            // Concatenating with an empty string means a null obj never reaches the handlers as
            // null; it arrives as the text "null".
            String info = msg.obj + "";
            switch (msg.what) {
                case 9:
                    // 24 进度, 26 信息, 25 错误
                    if (arg1 == 24) {
                        handleDownloadProgress(arg2,info);
                    } else if (arg1 == 26) {
                        handleDownloadInfo(arg2,info);
                    } else if (arg1 == 25) {
                        handleDownloadError(arg2, info);
                    }
                    break;
            }
        }
    };

    /**
     * Highest progress seen since the last startDownloadMedia, so the progress reported within one
     * download never goes down.
     */
    private int lastProgress = 0;

    /**
     * The callback given to the player only queues the report onto the main-looper handler and
     * always returns 0, so parsing and listener calls never run on the calling thread.
     */
    private IPlayingHandler playingHandler = new IPlayingHandler() {
        @Override
        public int onStatus(int what, int arg1, int arg2, String obj) {
            Message msg = mDownloadStatusHandler.obtainMessage(what, arg1, arg2, obj);
            mDownloadStatusHandler.sendMessage(msg);
            return 0;
        }
    };

    public interface OnDownloadM3u8IndexUpdateListener {
        void onDownloadM3u8IndexUpdate(String url, int index);
    }

    public interface OnDownloadStartListener {
        void onDownloadStart(String url);
    }

    /**
     * Each inner listener forwards to the matching outer listener set by the caller and does
     * nothing while that one is null, so the handlers can call inner listeners without null
     * checks.
     */
    private OnDownloadStartListener innerDownloadStartListener = new OnDownloadStartListener() {
        @Override
        public void onDownloadStart(String url) {
            if (outerDownloadStartListener != null) {
                outerDownloadStartListener.onDownloadStart(url);
            }
        }
    };
    private OnDownloadStartListener outerDownloadStartListener = null;

    public interface OnDownloadProgressListener {
        void onDownloadProgress(String url, int progress);
    }

    private OnDownloadProgressListener innerDownloadProgressListener = new OnDownloadProgressListener() {
        @Override
        public void onDownloadProgress(String url, int progress) {
            if (outerDownloadProgressListener != null) {
                outerDownloadProgressListener.onDownloadProgress(url, progress);
            }
        }
    };
    private OnDownloadProgressListener outerDownloadProgressListener = null;

    public interface OnDownloadErrorListener {
        void onDownloadError(String url, int errCode, String msg);
    }

    private OnDownloadErrorListener innerDownloadErrorListener = new OnDownloadErrorListener() {
        @Override
        public void onDownloadError(String url, int errCode, String msg) {
            if (outerDownloadErrorListener != null) {
                outerDownloadErrorListener.onDownloadError(url, errCode, msg);
            }
        }
    };
    private OnDownloadErrorListener outerDownloadErrorListener = null;

    public interface OnDownloadStopListener {
        void onDownloadStop(String url);
    }

    private OnDownloadStopListener innerDownloadStopListener = new OnDownloadStopListener() {
        @Override
        public void onDownloadStop(String url) {
            if (outerDownloadStopListener != null) {
                outerDownloadStopListener.onDownloadStop(url);
            }
        }
    };
    private OnDownloadStopListener outerDownloadStopListener = null;

    public interface OnDownloadCompletionListener {
        void onDownloadCompletion(String url);
    }

    private OnDownloadCompletionListener innerDownloadCompletionListener = new OnDownloadCompletionListener() {
        @Override
        public void onDownloadCompletion(String url) {
            if (outerDownloadCompletionListener != null) {
                outerDownloadCompletionListener.onDownloadCompletion(url);
            }
        }
    };
    private OnDownloadCompletionListener outerDownloadCompletionListener = null;

    /**
     * Each setter replaces the previous listener; passing null silences that event.
     */
    public void setOnDownloadStartListener(OnDownloadStartListener listener) {
        outerDownloadStartListener = listener;
    }

    public void setOnDownloadProgressListener(OnDownloadProgressListener listener) {
        outerDownloadProgressListener = listener;
    }

    public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
        outerDownloadErrorListener = listener;
    }

    public void setOnDownloadStopListener(OnDownloadStopListener listener) {
        outerDownloadStopListener = listener;
    }

    public void setOnDownloadCompletionListener(OnDownloadCompletionListener listener) {
        outerDownloadCompletionListener = listener;
    }

    /**
     * 转发M3U8下载索引的更新
     */
    private OnDownloadM3u8IndexUpdateListener innerOnDownloadM3u8IndexUpdateListener = new OnDownloadM3u8IndexUpdateListener() {
        @Override
        public void onDownloadM3u8IndexUpdate(String url, int index) {
            if (outerOnDownloadM3u8IndexUpdateListener != null) {
                outerOnDownloadM3u8IndexUpdateListener.onDownloadM3u8IndexUpdate(url, index);
            }
        }
    };
    private OnDownloadM3u8IndexUpdateListener outerOnDownloadM3u8IndexUpdateListener;



    public void setOnDownloadM3u8IndexUpdateListener(OnDownloadM3u8IndexUpdateListener listener) {
        outerOnDownloadM3u8IndexUpdateListener = listener;
    }

    /**
     * enableNativeLog is called on every new instance right after the player is created.
     */
    public AlivcMediaDownloader() {
        downloader = new TBMPlayer(null, playingHandler);
        downloader.enableNativeLog();
    }

    /**
     * Expects info as JSON with "url" and "progress"; arg2 is not read. Example: reports of 30
     * then 25 both deliver 30, since 25 is below lastProgress. Missing keys or bad JSON are
     * printed and the event is dropped.
     */
    private void handleDownloadProgress(int arg2,String info) {
        try {
            JSONObject obj = new JSONObject(info);
            String url = obj.getString("url");
            int progress = obj.getInt("progress");
            if (progress > lastProgress) {
                lastProgress = progress;
            }

            innerDownloadProgressListener.onDownloadProgress(url, lastProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with "url" and "msg"; the error code comes from arg2 rather than from the JSON.
     * Parse failures are printed and no error is delivered.
     */
    private void handleDownloadError(int arg2, String info) {
        try {
            JSONObject obj = new JSONObject(info);
            String url = obj.getString("url");
            String msg = obj.getString("msg");

            innerDownloadErrorListener.onDownloadError(url, arg2, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For 15, 16 and 17, info is passed on as the url string without parsing; only 18 carries JSON
     * with "url" and "index". Other arg2 values are ignored.
     */
    private void handleDownloadInfo(int arg2,String info) {
        // 15 完成, 16 开始, 17 停止, 18 M3U8索引更新
        if (arg2 == 15) {
            innerDownloadCompletionListener.onDownloadCompletion(info);
        } else if (arg2 == 16){
            innerDownloadStartListener.onDownloadStart(info);
        } else if (arg2 == 17){
            innerDownloadStopListener.onDownloadStop(info);
        } else if (arg2 == 18) {
            try {
                JSONObject obj = new JSONObject(info);
                String url = obj.getString("url");
                int indexDownloaded = obj.getInt("index");
                innerOnDownloadM3u8IndexUpdateListener.onDownloadM3u8IndexUpdate(url, indexDownloaded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void setDownloadPwd(String pwd) {
        downloader.setDownloadPwd(pwd);
    }


    public void setDownloadSourceKey(String sourceId, int key) {
        downloader.setDownloadSourceKey(sourceId, key);
    }

    public void setSaveMp4Path(String savePath) {
        downloader.setSaveMp4Path(savePath);
    }

    public void setSaveM3u8Path(String savePath, String fileName) {
        downloader.setSaveM3u8Path(savePath, fileName);
    }

    /**
     * lastProgress is reset before the call so that a new download can report values below the
     * previous download's final progress. The player's return value is passed back unchanged.
     */
    public int startDownloadMedia(String url, String savePath, int duration) {
        // 每次开始下载时重置进度
        lastProgress = 0;
        return downloader.startDownloadMedia(url, savePath, duration);
    }

    public void pauseDownloadMedia() {
        downloader.pauseDownloadMedia();
    }

    public void resumeDownloadMedia() {
        downloader.resumeDownloadMedia();
    }

    /**
     * Stopping, like pausing or resuming, leaves lastProgress as it is; only the next
     * startDownloadMedia resets it.
     */
    public void stopDownloadMedia() {
        downloader.stopDownloadMedia();
    }

    public void clearDownloadMedias() {
        downloader.clearDownloadMedias();
    }
}
