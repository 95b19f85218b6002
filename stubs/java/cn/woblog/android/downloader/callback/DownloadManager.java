/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: the download queue, got from
 * DownloadService.getDownloadManager.
 */
package cn.woblog.android.downloader.callback;

import cn.woblog.android.downloader.domain.DownloadInfo;

public interface DownloadManager {

    /**
     * Queues the download; progress and the outcome go to its listener.
     */
    void download(DownloadInfo downloadInfo);

    void pause(DownloadInfo downloadInfo);

    /**
     * Continues a paused or failed download from the bytes already on disk.
     */
    void resume(DownloadInfo downloadInfo);

    /**
     * Stops the download, deletes its file and forgets it.
     */
    void remove(DownloadInfo downloadInfo);

    /**
     * The download with this id (url.hashCode()), also one finished before the app restarted;
     * null if there is none.
     */
    DownloadInfo getDownloadById(int id);
}
