package com.weltarix.p2p.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * A thread with its own Looper that runs the Runnables posted to it, one after another.
 */
public class LooperExecutor extends HandlerThread implements Executor {

    private Handler handler;

    public LooperExecutor() {
        super("LooperExecutor");
        setDaemon(true);
    }

    public synchronized void requestStart() {
        if (getState() == State.NEW) {
            start();
        }
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(command);
    }
}
