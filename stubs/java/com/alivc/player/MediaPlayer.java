package com.alivc.player;

import android.view.Surface;

/**
 * Stand-in for the player SDK's player interface (the SDK is a native library that cannot be had
 * here). Only what the app's player views use; AliVcMediaPlayer implements it.
 */
public interface MediaPlayer {

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT
    }

    interface MediaPlayerInfoListener {
        void onInfo(int what, int extra);
    }

    interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    interface MediaPlayerErrorListener {
        void onError(int code, String msg);
    }

    interface MediaPlayerCompletedListener {
        void onCompleted();
    }

    interface MediaPlayerSeekCompleteListener {
        void onSeekCompleted();
    }

    interface MediaPlayerBufferingUpdateListener {
        void onBufferingUpdateListener(int percent);
    }

    void setVideoSurface(Surface surface);

    void setSurfaceChanged();

    void releaseVideoSurface();

    void prepareAndPlay(String url);

    void play();

    void pause();

    void resume();

    void stop();

    void destroy();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getBufferPosition();

    void seekTo(int msec);
}
