/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: every callback runs on the main thread.
 */
package cn.woblog.android.downloader.callback;

import cn.woblog.android.downloader.exception.DownloadException;

public interface DownloadListener {

    /**
     * The worker has taken the download up and is connecting.
     */
    void onStart();

    /**
     * Queued behind other downloads.
     */
    void onWaited();

    void onPaused();

    /**
     * progress bytes of size received so far (size is 0 while unknown).
     */
    void onDownloading(long progress, long size);

    void onRemoved();

    void onDownloadSuccess();

    void onDownloadFailed(DownloadException e);
}
