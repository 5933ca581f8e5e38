/*
 * Debounces edits: each afterTextChanged cancels any pending notification and posts a new one
 * DELAY_MS later on a Handler bound to the main looper, so the listener runs once for each pause
 * in typing.
 */
package com.weltarix.shopmanager.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls the listener on the main thread once typing has paused for DELAY_MS; every change in
 * between restarts the wait.
 */
public class FPTextWatcher implements TextWatcher {
    private static final long DELAY_MS = 500L;

    public interface OnMessageListener {
        void OnHandleMessage();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnMessageListener listener;
    private final Runnable notifyListener = new Runnable() {
        @Override
        public void run() {
            listener.OnHandleMessage();
        }
    };

    public FPTextWatcher(OnMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removing the pending call first is what makes this a debounce; without it every
        // keystroke would post its own call. Example: edits at 0, 200 and 400 ms give a single
        // call at 900 ms.
        handler.removeCallbacks(notifyListener);
        handler.postDelayed(notifyListener, DELAY_MS);
    }
}
