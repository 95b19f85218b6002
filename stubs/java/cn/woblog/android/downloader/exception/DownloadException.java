/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: what a failed download reports.
 */
package cn.woblog.android.downloader.exception;

public class DownloadException extends RuntimeException {

    public static final int EXCEPTION_URL_NULL = 0;
    public static final int EXCEPTION_PATH_NULL = 1;
    public static final int EXCEPTION_IO_EXCEPTION = 2;
    public static final int EXCEPTION_HTTP = 3;

    private final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
