/*
 * Runs at most one download thread at a time: startDownloadMedia, under the player's lock, refuses
 * while the thread held in current is still alive. Pause, resume and stop only set flags on that
 * thread, which checks them before each 16 KB read and waits on its own monitor while paused.
 * Every status report is made on the download thread, not the caller's, through the handler given
 * at construction. Each target file is recorded as soon as its output stream opens, so
 * clearDownloadMedias also deletes partial and stopped downloads. The surface argument is ignored,
 * so this stub never draws video.
 */
package com.alivc.player;

import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player SDK's native player/downloader, which cannot be had here. Only its
 * download side is used: startDownloadMedia copies the URL (http(s), or a file path) to the save
 * path on a worker thread and reports through IPlayingHandler what 9 with arg1 26/arg2 16 (start,
 * obj url), 24 (progress, obj {"url","progress"} in percent, when the length is known), 26/15
 * (complete, obj url), 26/17 (stopped, obj url) and 25 (error, code in arg2, obj {"url","msg"}).
 * Encrypted sources and HLS segment download are not done here.
 */
public class TBMPlayer {

    private static final int STATUS_DOWNLOAD = 9;
    private static final int DOWNLOAD_PROGRESS = 24;
    private static final int DOWNLOAD_ERROR = 25;
    private static final int DOWNLOAD_INFO = 26;
    private static final int INFO_COMPLETE = 15;
    private static final int INFO_START = 16;
    private static final int INFO_STOP = 17;
    private static final int ERROR_SOURCE_OPEN_FAIL = 102;
    private static final int ERROR_DEST_OPEN_FAIL = 103;
    private static final int ERROR_DOWNLOAD = 107;

    private final IPlayingHandler handler;
    private boolean nativeLog;
    private String mp4Path;

    private Download current;
    private final List<File> saved = new ArrayList<File>();

    /**
     * surface is where the player would draw; the downloader passes none.
     */
    public TBMPlayer(Surface surface, IPlayingHandler handler) {
        this.handler = handler;
    }

    public void enableNativeLog() {
        nativeLog = true;
    }

    /**
     * Decryption of protected sources is not done here.
     */
    public void setDownloadPwd(String pwd) {
    }

    public void setDownloadSourceKey(String sourceId, int key) {
    }

    /**
     * Used when startDownloadMedia gets no save path.
     */
    public void setSaveMp4Path(String path) {
        this.mp4Path = path;
    }

    /**
     * HLS segments are not fetched here; a playlist URL is saved as its playlist file.
     */
    public void setSaveM3u8Path(String path, String fileName) {
    }

    /**
     * Returns 0 once the download runs, -1 while another one is running.
     */
    public synchronized int startDownloadMedia(String url, String savePath, int duration) {
        if (current != null && current.isAlive()) {
            return -1;
        }
        final File target = new File(savePath != null ? savePath : mp4Path);
        current = new Download(url, target);
        current.start();
        return 0;
    }

    public synchronized void pauseDownloadMedia() {
        if (current != null) {
            current.setPaused(true);
        }
    }

    public synchronized void resumeDownloadMedia() {
        if (current != null) {
            current.setPaused(false);
        }
    }

    public synchronized void stopDownloadMedia() {
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Deletes every file this player has saved.
     */
    public synchronized void clearDownloadMedias() {
        for (File file : saved) {
            file.delete();
        }
        saved.clear();
    }

    private synchronized void onSaved(File file) {
        saved.add(file);
    }

    private void report(int arg1, int arg2, String obj) {
        if (nativeLog) {
            Log.d("TBMPlayer", "status " + arg1 + "/" + arg2 + " " + obj);
        }
        handler.onStatus(STATUS_DOWNLOAD, arg1, arg2, obj);
    }

    private void reportError(String url, int code, String msg) {
        try {
            report(DOWNLOAD_ERROR, code, new JSONObject().put("url", url).put("msg", msg).toString());
        } catch (JSONException e) {
            Log.e("TBMPlayer", "error report", e);
        }
    }

    private final class Download extends Thread {
        private final String url;
        private final File target;
        private boolean paused;
        private volatile boolean cancelled;

        Download(String url, File target) {
            super("TBMPlayer-download");
            this.url = url;
            this.target = target;
        }

        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            notifyAll();
        }

        synchronized void cancel() {
            cancelled = true;
            notifyAll();
        }

        private synchronized boolean waitWhilePaused() throws InterruptedException {
            while (paused && !cancelled) {
                wait();
            }
            return !cancelled;
        }

        @Override
        public void run() {
            report(DOWNLOAD_INFO, INFO_START, url);
            InputStream in;
            long length;
            try {
                final String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final int code = connection.getResponseCode();
                    if (code >= 400) {
                        throw new IOException("HTTP " + code);
                    }
                    in = connection.getInputStream();
                    length = connection.getContentLength();
                } else {
                    final File file = new File(scheme == null ? url : Uri.parse(url).getPath());
                    in = new FileInputStream(file);
                    length = file.length();
                }
            } catch (IOException e) {
                reportError(url, ERROR_SOURCE_OPEN_FAIL, String.valueOf(e.getMessage()));
                return;
            }
            OutputStream out = null;
            try {
                try {
                    out = new FileOutputStream(target);
                } catch (IOException e) {
                    reportError(url, ERROR_DEST_OPEN_FAIL, String.valueOf(e.getMessage()));
                    return;
                }
                onSaved(target);
                final byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int percent = -1;
                int n;
                while (waitWhilePaused() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0 && done * 100 / length != percent) {
                        percent = (int) (done * 100 / length);
                        report(DOWNLOAD_PROGRESS, 0,
                                new JSONObject().put("url", url).put("progress", percent).toString());
                    }
                }
                if (cancelled) {
                    report(DOWNLOAD_INFO, INFO_STOP, url);
                } else {
                    report(DOWNLOAD_INFO, INFO_COMPLETE, url);
                }
            } catch (IOException e) {
                reportError(url, ERROR_DOWNLOAD, String.valueOf(e.getMessage()));
            } catch (InterruptedException | JSONException e) {
                reportError(url, ERROR_DOWNLOAD, String.valueOf(e.getMessage()));
            } finally {
                try {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }
}
