/*
 * The surface given to setVideoSurface and the mode given to setVideoScalingMode are stored but
 * never used here, whereas the SDK's player draws its decoded video, scaled by that mode, into the
 * surface.
 */
package com.alivc.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Stand-in for the player SDK's AliVcMediaPlayer, a native decoder with RTMP/HLS/HTTP pull that
 * cannot be had here. Nothing is decoded or drawn. prepareAndPlay opens the source on a worker
 * thread: http(s) is fetched, any other URL with a host (rtmp://...) is connected to, a path is
 * opened as a file. A source it cannot open or read reports error 4003. An opened source reports
 * buffering end and prepared, and plays: the position runs with the clock while playing, up to the
 * duration when the source gives one (the #EXTINF sum of an ended HLS playlist, or an MP4's movie
 * header near its start). The rest of the source is read as the buffer. Completion comes when the
 * position reaches the duration, or, for a source without one, when the source ends. Listeners are
 * called on the main thread.
 */
public class AliVcMediaPlayer implements MediaPlayer {

    private static final int INFO_BUFFERING_START = 101;
    private static final int INFO_BUFFERING_END = 102;
    private static final int ERROR_LOADING_FAILED = 4003;

    private static final int TIMEOUT_MS = 10000;
    private static final int PROBE_BYTES = 64 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SurfaceView surfaceView;
    private Surface surface;
    private VideoScalingMode scalingMode;

    private MediaPlayerInfoListener infoListener;
    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerErrorListener errorListener;
    private MediaPlayerCompletedListener completedListener;
    private MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayerBufferingUpdateListener bufferingUpdateListener;

    /**
     * Counts prepareAndPlay and stop calls; worker results of an older session are dropped.
     */
    private volatile int session;
    private Source source;
    private boolean prepared;
    private boolean playing;
    private int duration;
    private int positionBase;
    private long playStartMs;
    private int bufferPercent;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
        this.scalingMode = mode;
    }

    public void setInfoListener(MediaPlayerInfoListener listener) {
        this.infoListener = listener;
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        this.errorListener = listener;
    }

    public void setCompletedListener(MediaPlayerCompletedListener listener) {
        this.completedListener = listener;
    }

    public void setSeekCompleteListener(MediaPlayerSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setBufferingUpdateListener(MediaPlayerBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    @Override
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setSurfaceChanged() {
        // Nothing is drawn, so a new surface size changes nothing.
    }

    @Override
    public void releaseVideoSurface() {
        surface = null;
    }

    @Override
    public void prepareAndPlay(final String url) {
        stop();
        final int id = session;
        if (infoListener != null) {
            infoListener.onInfo(INFO_BUFFERING_START, 0);
        }
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                load(id, url);
            }
        }, "AliVcMediaPlayer");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void play() {
        if (!prepared || playing || (duration > 0 && positionBase >= duration)) {
            return;
        }
        playStartMs = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (playing) {
            positionBase = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    @Override
    public void resume() {
        play();
    }

    @Override
    public void stop() {
        session++;
        closeSource();
        mainHandler.removeCallbacks(completion);
        prepared = false;
        playing = false;
        positionBase = 0;
        duration = 0;
        bufferPercent = 0;
    }

    @Override
    public void destroy() {
        stop();
        surface = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getCurrentPosition() {
        long position = positionBase;
        if (playing) {
            position += SystemClock.uptimeMillis() - playStartMs;
        }
        return (int) (duration > 0 ? Math.min(position, duration) : position);
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getBufferPosition() {
        return duration > 0 ? (int) ((long) duration * bufferPercent / 100) : getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        if (!prepared) {
            return;
        }
        positionBase = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (playing) {
            playStartMs = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekCompleted();
                }
            }
        });
    }

    /**
     * Worker thread: opens and probes the source, then reads it to its end.
     */
    private void load(final int id, String url) {
        final Source opened;
        try {
            opened = Source.open(url);
        } catch (final IOException e) {
            post(id, new Runnable() {
                @Override
                public void run() {
                    fail(e);
                }
            });
            return;
        }
        synchronized (this) {
            if (id != session) {
                opened.close();
                return;
            }
            source = opened;
        }
        post(id, new Runnable() {
            @Override
            public void run() {
                onOpened(opened);
            }
        });
        try {
            final byte[] buffer = new byte[16 * 1024];
            long read = opened.probed;
            int percent = -1;
            int n;
            while ((n = opened.in.read(buffer)) != -1) {
                read += n;
                if (opened.length > 0 && (int) (read * 100 / opened.length) != percent) {
                    percent = (int) (read * 100 / opened.length);
                    final int update = percent;
                    post(id, new Runnable() {
                        @Override
                        public void run() {
                            onBuffered(update);
                        }
                    });
                }
            }
            post(id, new Runnable() {
                @Override
                public void run() {
                    onSourceEnd();
                }
            });
        } catch (final IOException e) {
            post(id, new Runnable() {
                @Override
                public void run() {
                    fail(e);
                }
            });
        } finally {
            opened.close();
        }
    }

    private void post(final int id, final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id == session) {
                    task.run();
                }
            }
        });
    }

    private void onOpened(Source opened) {
        duration = opened.durationMs;
        prepared = true;
        positionBase = 0;
        playStartMs = SystemClock.uptimeMillis();
        playing = true;
        if (infoListener != null) {
            infoListener.onInfo(INFO_BUFFERING_END, 0);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        scheduleCompletion();
    }

    private void onBuffered(int percent) {
        bufferPercent = percent;
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdateListener(percent);
        }
    }

    /**
     * With a duration the clock decides completion; without one the end of the source is the end
     * of the stream.
     */
    private void onSourceEnd() {
        if (duration == 0) {
            complete();
        }
    }

    private void complete() {
        if (!prepared) {
            return;
        }
        positionBase = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(completion);
        if (completedListener != null) {
            completedListener.onCompleted();
        }
    }

    private void fail(IOException e) {
        session++;
        closeSource();
        mainHandler.removeCallbacks(completion);
        prepared = false;
        playing = false;
        if (errorListener != null) {
            errorListener.onError(ERROR_LOADING_FAILED, String.valueOf(e.getMessage()));
        }
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        if (playing && duration > 0) {
            mainHandler.postDelayed(completion, Math.max(0, duration - getCurrentPosition()));
        }
    }

    /**
     * A blocked read ends when its stream is closed; closing may touch the network, so it runs off
     * the main thread.
     */
    private synchronized void closeSource() {
        final Source closing = source;
        source = null;
        if (closing != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closing.close();
                }
            }).start();
        }
    }

    /**
     * An opened source: its stream past the probed head, its length when known (-1 otherwise) and
     * the duration found in the head (0 when none).
     */
    static final class Source {
        final InputStream in;
        final Closeable connection;
        final long length;
        final int probed;
        final int durationMs;

        private Source(InputStream in, Closeable connection, long length, int probed, int durationMs) {
            this.in = in;
            this.connection = connection;
            this.length = length;
            this.probed = probed;
            this.durationMs = durationMs;
        }

        static Source open(String url) throws IOException {
            final Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                final int code = connection.getResponseCode();
                if (code >= 400) {
                    connection.disconnect();
                    throw new IOException("HTTP " + code + " for " + url);
                }
                final InputStream in = connection.getInputStream();
                return probe(in, in, connection.getContentLength());
            }
            if (scheme.isEmpty() || scheme.equals("file")) {
                final File file = new File(scheme.isEmpty() ? url : uri.getPath());
                final InputStream in = new FileInputStream(file);
                return probe(in, in, file.length());
            }
            if (uri.getHost() == null) {
                throw new IOException("cannot open " + url);
            }
            // Streaming protocols are not spoken: the server is connected to and read until it
            // closes the connection.
            final int port = uri.getPort() > 0 ? uri.getPort() : scheme.equals("rtsp") ? 554 : 1935;
            final Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return new Source(socket.getInputStream(), socket, -1, 0, 0);
        }

        private static Source probe(InputStream in, Closeable connection, long length) throws IOException {
            final byte[] head = new byte[PROBE_BYTES];
            int count = 0;
            int n;
            while (count < head.length && (n = in.read(head, count, head.length - count)) != -1) {
                count += n;
            }
            return new Source(in, connection, length, count, durationOf(head, count));
        }

        /**
         * Sums #EXTINF of a playlist that has #EXT-X-ENDLIST (a live playlist has no length), or
         * reads the mvhd box of an MP4: version 0 holds 32-bit timescale and duration at 12 and
         * 16 bytes past the version, version 1 a 32-bit timescale at 20 and a 64-bit duration at
         * 24.
         */
        static int durationOf(byte[] head, int count) {
            final String text = new String(head, 0, count, Charset.forName("ISO-8859-1"));
            if (text.startsWith("#EXTM3U")) {
                if (!text.contains("#EXT-X-ENDLIST")) {
                    return 0;
                }
                double seconds = 0;
                for (String line : text.split("\n")) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        final int end = line.indexOf(',');
                        seconds += Double.parseDouble(line.substring(8, end < 0 ? line.length() : end));
                    }
                }
                return (int) Math.round(seconds * 1000);
            }
            final int box = text.indexOf("mvhd");
            if (box < 0 || box + 32 > count) {
                return 0;
            }
            final int version = head[box + 4];
            final long timescale = readUnsigned(head, box + (version == 1 ? 24 : 16), 4);
            final long units = version == 1 ? readUnsigned(head, box + 28, 8) : readUnsigned(head, box + 20, 4);
            return timescale > 0 ? (int) (units * 1000 / timescale) : 0;
        }

        private static long readUnsigned(byte[] bytes, int offset, int size) {
            long value = 0;
            for (int i = 0; i < size; i++) {
                value = (value << 8) | (bytes[offset + i] & 0xff);
            }
            return value;
        }

        void close() {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }
}
