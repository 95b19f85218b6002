/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: hands out the one download queue of the application.
 * The queue runs on its own worker threads, so no Android service is needed.
 */
package cn.woblog.android.downloader;

import android.content.Context;

import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.config.Config;
import cn.woblog.android.downloader.core.DownloadManagerImpl;

public class DownloadService {

    private static DownloadManager downloadManager;
    private static Context managerContext;

    /**
     * The queue is shared by the whole application: the Config of the first caller is used, later
     * ones get the same queue.
     */
    public static synchronized DownloadManager getDownloadManager(Context context, Config config) {
        Context appContext = context.getApplicationContext();
        if (downloadManager == null || managerContext != appContext) {
            managerContext = appContext;
            downloadManager = new DownloadManagerImpl(appContext, config);
        }
        return downloadManager;
    }
}
