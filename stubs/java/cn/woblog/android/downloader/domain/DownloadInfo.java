/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: one download (url to path) and its live state. The
 * status values are the ones the app's adapters switch on.
 */
package cn.woblog.android.downloader.domain;

import android.text.TextUtils;

import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.exception.DownloadException;

public class DownloadInfo {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_PREPARE_DOWNLOAD = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_REMOVED = 7;

    private final int id;
    private final String url;
    private final String path;
    private volatile int status = STATUS_NONE;
    private volatile long size;
    private volatile long progress;
    private volatile DownloadListener downloadListener;

    public DownloadInfo(int id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Total bytes, 0 while unknown.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Bytes received so far.
     */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Replaces the listener; later callbacks go to the new one.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public static class Builder {

        private String url;
        private String path;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * The id is the url's hashCode, so the same url finds the same download again.
         */
        public DownloadInfo build() {
            if (TextUtils.isEmpty(url)) {
                throw new DownloadException(DownloadException.EXCEPTION_URL_NULL, "url cannot be null.");
            }
            if (TextUtils.isEmpty(path)) {
                throw new DownloadException(DownloadException.EXCEPTION_PATH_NULL, "path cannot be null.");
            }
            return new DownloadInfo(url.hashCode(), url, path);
        }
    }
}
