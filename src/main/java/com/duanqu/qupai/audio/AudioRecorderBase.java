/*
 * Runs a recorder's lifecycle hooks on one looper thread and gives each hook's result back to the
 * calling thread. Every public call goes through runOnLooper, which wraps the hook in a
 * FutureTask, posts it to the handler (or runs it inline when already on that looper) and blocks
 * in ThreadHelper.awaitResult for the Boolean. The prepared flag is written and read on the
 * caller's side and gates start, stop and destroy. ownLooper decides whether release quits the
 * thread.
 */
package com.duanqu.qupai.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.duanqu.qupai.util.LooperUtils;
import com.duanqu.qupai.util.ThreadHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 录音器的生命周期。The hooks run on the recorder's looper, and each public call waits for its hook.
 * prepare runs onPrepare then onCreate; start, stop and destroy run only once prepare has
 * succeeded. Without a looper of its own the recorder starts a thread named after it, which release
 * ends.
 */
public abstract class AudioRecorderBase {

    private final Looper looper;
    private final Handler handler;
    private final boolean ownLooper;
    private boolean prepared;

    /**
     * A null looper makes the recorder start its own HandlerThread. HandlerThread.getLooper on a
     * started thread waits until that thread's looper exists, so the Handler below can be bound at
     * once.
     */
    protected AudioRecorderBase(Looper looper, String name) {
        if (looper == null) {
            final HandlerThread thread = new HandlerThread(name != null ? name : "AudioRecorder");
            thread.start();
            looper = thread.getLooper();
            ownLooper = true;
        } else {
            ownLooper = false;
        }
        this.looper = looper;
        this.handler = new Handler(looper);
    }

    public Looper getLooper() {
        return looper;
    }

    protected abstract boolean onPrepare();

    protected abstract boolean onCreate();

    protected abstract boolean onStart();

    protected abstract void onStop();

    protected abstract void onDestroy();

    public boolean prepare() {
        prepared = runOnLooper(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The && skips onCreate when onPrepare returns false. Either false leaves prepared
                // false, so start then returns false without posting anything.
                return onPrepare() && onCreate();
            }
        });
        return prepared;
    }

    public boolean start() {
        if (!prepared) {
            return false;
        }
        return runOnLooper(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onStart();
            }
        });
    }

    public void stop() {
        if (!prepared) {
            return;
        }
        runOnLooper(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                onStop();
                return true;
            }
        });
    }

    public void destroy() {
        if (!prepared) {
            return;
        }
        // Cleared before the hook is posted, so calls made after destroy begins return early
        // instead of queuing behind onDestroy.
        prepared = false;
        runOnLooper(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                onDestroy();
                return true;
            }
        });
    }

    /**
     * Ends the recorder's own thread; a looper passed in is left running.
     */
    public void release() {
        if (ownLooper) {
            LooperUtils.quitHandlerLooper(handler);
        }
    }

    private boolean runOnLooper(Callable<Boolean> hook) {
        final FutureTask<Boolean> task = new FutureTask<Boolean>(hook);
        // On the recorder's own thread the hook runs at once; posting would wait on itself.
        if (Looper.myLooper() == looper) {
            task.run();
        } else {
            handler.post(task);
        }
        return ThreadHelper.awaitResult(task);
    }
}
