package com.mob.commons.deviceid;

import android.util.Log;

/**
 * Where the providers report the errors they catch; they are written to the log.
 */
public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        Log.w("ErrorReporter", "device id query failed", throwable);
    }
}
