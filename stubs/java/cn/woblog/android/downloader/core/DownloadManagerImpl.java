/*
 * Stand-in for AndroidDownloader 1.0.x (cn.woblog.android.downloader), which Maven Central does
 * not serve. Written from the app's calls: downloads each url to its path over HTTP on a worker
 * thread, resumes from the bytes already on disk, reports to the listener on the main thread, and
 * keeps a record per download in SharedPreferences so that getDownloadById finds it again after a
 * restart.
 */
package cn.woblog.android.downloader.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.config.Config;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

public class DownloadManagerImpl implements DownloadManager {

    private static final String RECORDS = "cn.woblog.android.downloader.records";
    private static final long NOTIFY_INTERVAL_MS = 200;

    private final Config config;
    private final SharedPreferences records;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadInfo> downloads = new ConcurrentHashMap<>();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    public DownloadManagerImpl(Context context, Config config) {
        this.config = config;
        this.records = context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
        this.executor = Executors.newFixedThreadPool(Math.max(1, config.getDownloadThread()), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "downloader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public void download(DownloadInfo downloadInfo) {
        DownloadInfo old = downloads.get(downloadInfo.getId());
        if (old != null && old != downloadInfo) {
            // A new info for the same url takes over; the old transfer stops quietly.
            Task oldTask = tasks.remove(old.getId());
            if (oldTask != null) {
                oldTask.stop(DownloadInfo.STATUS_PAUSED);
            }
        }
        downloads.put(downloadInfo.getId(), downloadInfo);
        start(downloadInfo);
    }

    @Override
    public void resume(DownloadInfo downloadInfo) {
        download(downloadInfo);
    }

    private void start(DownloadInfo info) {
        if (tasks.containsKey(info.getId())) {
            return;
        }
        Task task = new Task(info);
        tasks.put(info.getId(), task);
        info.setStatus(DownloadInfo.STATUS_WAIT);
        save(info);
        notifyListener(info, Event.WAITED, null);
        executor.execute(task);
    }

    @Override
    public void pause(DownloadInfo downloadInfo) {
        Task task = tasks.remove(downloadInfo.getId());
        if (task != null) {
            task.stop(DownloadInfo.STATUS_PAUSED);
        } else {
            downloadInfo.setStatus(DownloadInfo.STATUS_PAUSED);
        }
        save(downloadInfo);
        notifyListener(downloadInfo, Event.PAUSED, null);
    }

    @Override
    public void remove(DownloadInfo downloadInfo) {
        Task task = tasks.remove(downloadInfo.getId());
        if (task != null) {
            task.stop(DownloadInfo.STATUS_REMOVED);
        } else {
            downloadInfo.setStatus(DownloadInfo.STATUS_REMOVED);
        }
        downloads.remove(downloadInfo.getId());
        records.edit().remove(String.valueOf(downloadInfo.getId())).apply();
        if (downloadInfo.getPath() != null) {
            new File(downloadInfo.getPath()).delete();
        }
        notifyListener(downloadInfo, Event.REMOVED, null);
    }

    @Override
    public DownloadInfo getDownloadById(int id) {
        DownloadInfo info = downloads.get(id);
        if (info != null) {
            return info;
        }
        info = load(id);
        if (info != null) {
            downloads.put(id, info);
        }
        return info;
    }

    // ---- records ----

    private void save(DownloadInfo info) {
        try {
            JSONObject record = new JSONObject();
            record.put("url", info.getUrl());
            record.put("path", info.getPath());
            record.put("status", info.getStatus());
            record.put("size", info.getSize());
            record.put("progress", info.getProgress());
            records.edit().putString(String.valueOf(info.getId()), record.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private DownloadInfo load(int id) {
        String value = records.getString(String.valueOf(id), null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject record = new JSONObject(value);
            DownloadInfo info = new DownloadInfo(id, record.getString("url"), record.getString("path"));
            int status = record.getInt("status");
            // A transfer cut off by the end of the process can be resumed.
            if (status != DownloadInfo.STATUS_COMPLETED && status != DownloadInfo.STATUS_ERROR) {
                status = DownloadInfo.STATUS_PAUSED;
            }
            info.setStatus(status);
            info.setSize(record.getLong("size"));
            info.setProgress(record.getLong("progress"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- callbacks ----

    private enum Event { START, WAITED, PAUSED, DOWNLOADING, REMOVED, SUCCESS, FAILED }

    private void notifyListener(final DownloadInfo info, final Event event, final DownloadException error) {
        final long progress = info.getProgress();
        final long size = info.getSize();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.getDownloadListener();
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case START:
                        listener.onStart();
                        break;
                    case WAITED:
                        listener.onWaited();
                        break;
                    case PAUSED:
                        listener.onPaused();
                        break;
                    case DOWNLOADING:
                        listener.onDownloading(progress, size);
                        break;
                    case REMOVED:
                        listener.onRemoved();
                        break;
                    case SUCCESS:
                        listener.onDownloadSuccess();
                        break;
                    case FAILED:
                        listener.onDownloadFailed(error);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // ---- transfer ----

    private class Task implements Runnable {

        private final DownloadInfo info;
        private boolean stopped = false;

        Task(DownloadInfo info) {
            this.info = info;
        }

        synchronized void stop(int status) {
            stopped = true;
            info.setStatus(status);
        }

        /**
         * Sets the status unless the download was paused or removed meanwhile.
         */
        private synchronized boolean moveTo(int status) {
            if (stopped) {
                return false;
            }
            info.setStatus(status);
            return true;
        }

        @Override
        public void run() {
            if (!moveTo(DownloadInfo.STATUS_PREPARE_DOWNLOAD)) {
                return;
            }
            notifyListener(info, Event.START, null);
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                File file = new File(info.getPath());
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                long start = file.exists() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                connection.setConnectTimeout(config.getConnectTimeout());
                connection.setReadTimeout(config.getReadTimeout());
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = connection.getResponseCode();
                if (code == 416 && start > 0) {
                    // The file on disk already holds everything the server has.
                    info.setSize(start);
                    info.setProgress(start);
                    finish();
                    return;
                }
                boolean append;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    append = true;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    append = false;
                    start = 0;
                } else {
                    throw new DownloadException(DownloadException.EXCEPTION_HTTP, "HTTP " + code + " for " + info.getUrl());
                }
                long length = contentLength(connection);
                info.setSize(length >= 0 ? start + length : 0);
                info.setProgress(start);
                in = connection.getInputStream();
                out = new FileOutputStream(file, append);
                if (!moveTo(DownloadInfo.STATUS_DOWNLOADING)) {
                    return;
                }
                notifyListener(info, Event.DOWNLOADING, null);
                byte[] buffer = new byte[8192];
                long lastNotify = SystemClock.uptimeMillis();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (stopped) {
                            return;
                        }
                    }
                    out.write(buffer, 0, read);
                    info.setProgress(info.getProgress() + read);
                    long now = SystemClock.uptimeMillis();
                    if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
                        lastNotify = now;
                        save(info);
                        notifyListener(info, Event.DOWNLOADING, null);
                    }
                }
                out.flush();
                if (info.getSize() <= 0) {
                    info.setSize(info.getProgress());
                }
                finish();
            } catch (IOException | RuntimeException e) {
                if (!moveTo(DownloadInfo.STATUS_ERROR)) {
                    return;
                }
                save(info);
                DownloadException error = e instanceof DownloadException ? (DownloadException) e
                        : new DownloadException(DownloadException.EXCEPTION_IO_EXCEPTION, String.valueOf(e.getMessage()), e);
                notifyListener(info, Event.FAILED, error);
            } finally {
                close(in);
                close(out);
                if (connection != null) {
                    connection.disconnect();
                }
                tasks.remove(info.getId(), this);
            }
        }

        private void finish() {
            if (!moveTo(DownloadInfo.STATUS_COMPLETED)) {
                return;
            }
            save(info);
            notifyListener(info, Event.DOWNLOADING, null);
            notifyListener(info, Event.SUCCESS, null);
        }
    }

    private static long contentLength(HttpURLConnection connection) {
        String value = connection.getHeaderField("Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that will not close
            }
        }
    }
}
