/*
 * Wraps android.util.Log with pass-through methods and adds elapsed-time logging. recordStartTime
 * stores a SystemClock.elapsedRealtime stamp under a key. v4Elapsed later logs "key elapsed: Nms."
 * measured against that stamp. The stamps live in each instance's map, so a key must be recorded
 * and read on the same LogManager. Construction also creates and starts a LooperExecutor.
 */
package com.weltarix.p2p.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LogManager {

    /**
     * Compile-time true, so v4Elapsed always logs; only v4Elapsed checks it.
     */
    private static final boolean DEBUG = true;

    private Map<String, Long> startTimes;
    /**
     * Static, so each new LogManager replaces the executor shared by all instances.
     */
    private static LooperExecutor executor;

    private String lastStartDevID;

    public LogManager() {
        startTimes = new HashMap<String, Long>();
        executor = new LooperExecutor();
        executor.requestStart();
    }

    public void v(String tag, String message) {
        Log.v(tag, message);
    }

    private String createRequestURL(String baseURL, String eventName,
                                    long elapsedTime, String devID) {
        // Only spaces are stripped from the event name. For example, "page load" with elapsedTime
        // 120 and devID "d1" appends "?app=demo&event=pageload&time=120&devID=d1".
        return baseURL + "?app=demo&event=" + toEventName(eventName)
                + "&time=" + elapsedTime + "&devID=" + devID;
    }

    private String toEventName(String eventName) {
        return eventName.replace(" ", "");
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    public void w(String tag, String message) {
        Log.w(tag, message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    public void recordStartTime(String key, String devID) {
        long curTime = SystemClock.elapsedRealtime();
        lastStartDevID = devID;
        startTimes.put(key, curTime);
    }

    public void v4Elapsed(String tag, String key) {
        if (DEBUG) {
            Log.v(tag, getElapseMsg(key));
        }
    }

    private void i4Elapsed(String tag, String key) {
        Log.i(tag, getElapseMsg(key));
    }

    private void d4Elapsed(String tag, String key) {
        Log.d(tag, getElapseMsg(key));
    }

    private void w4Elapsed(String tag, String key) {
        Log.w(tag, getElapseMsg(key));
    }

    private void e4Elapsed(String tag, String key) {
        Log.e(tag, getElapseMsg(key));
    }

    private String getElapseMsg(String key) {
        return key + " elapsed: " + getElapseTime(key) + "ms.";
    }

    /**
     * The key must first have been passed to recordStartTime on this instance; otherwise get
     * returns null and unboxing it throws NullPointerException. For example, a stamp of 5000 read
     * at 5230 gives 230.
     */
    private long getElapseTime(String key) {
        long curTime = SystemClock.elapsedRealtime();
        return curTime - startTimes.get(key);
    }
}
