/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: a listener that carries a soft reference to whatever
 * it updates (e.g. a list row), so a download does not keep a dead screen alive.
 */
package cn.woblog.android.downloader.callback;

import java.lang.ref.SoftReference;

public abstract class AbsDownloadListener implements DownloadListener {

    private final SoftReference<Object> userTag;

    public AbsDownloadListener(SoftReference<Object> userTag) {
        this.userTag = userTag;
    }

    public SoftReference<Object> getUserTag() {
        return userTag;
    }
}
