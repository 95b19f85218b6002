/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: settings for the download queue.
 */
package cn.woblog.android.downloader.config;

public class Config {

    private int downloadThread = 2;
    private int eachDownloadThread = 2;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    /**
     * How many downloads run at once; the rest wait.
     */
    public void setDownloadThread(int downloadThread) {
        this.downloadThread = downloadThread;
    }

    /**
     * Connections per download. This stand-in fetches each file over one connection and keeps the
     * value only as given.
     */
    public void setEachDownloadThread(int eachDownloadThread) {
        this.eachDownloadThread = eachDownloadThread;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getDownloadThread() {
        return downloadThread;
    }

    public int getEachDownloadThread() {
        return eachDownloadThread;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
