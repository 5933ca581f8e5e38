/*
 * Base AsyncTask that records when background work starts and when its result is delivered, so
 * callers can read the run time. It also unregisters itself from its TaskExecutor on completion or
 * cancellation. Subclasses implement doInBackground_ and onPostExecute_, and the framework methods
 * are final, so the timing and removal steps always run.
 */
package com.weltarix.p2p.utils;

import android.os.AsyncTask;
import android.os.SystemClock;

public abstract class TimeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

    /**
     * Volatile because the worker thread writes the start values and the main thread writes the
     * end values, while any thread may read them.
     */
    private volatile boolean startExecuted = false;
    private volatile boolean endExecuted = false;
    private volatile long startExecutedMillis = -1;
    private volatile long endExecutedMillis = -1;
    private TaskExecutor taskExecutor;

    public TimeAsyncTask(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * Like {@link #execute(Object[])} but execute with {@link TaskExecutor}.
     */
    public void executeOnExecutor() {
        taskExecutor.execute(this);
    }


    public boolean isStartExecuted() {
        return startExecuted;
    }

    public boolean isEndExecuted() {
        return endExecuted;
    }


    /**
     * Returns 0 before start, end minus start once finished, and the time so far while running:
     * started at 1000 and read at 1450 gives 450. Cancellation records no end, so the count keeps
     * growing after it.
     */
    public long getExecutedMillis() {
        if (startExecutedMillis < 0) {
            return 0;
        }
        long end;
        long start;
        if (endExecutedMillis > 0) {
            end = endExecutedMillis;
            start = startExecutedMillis;
        } else {
            end = SystemClock.uptimeMillis();
            start = startExecutedMillis;
        }

        return end - start;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final Result doInBackground(Params... params) {
        startExecuted = true;
        startExecutedMillis = SystemClock.uptimeMillis();
        return doInBackground_();
    }


    @Override
    protected final void onPostExecute(Result result) {
        endExecuted = true;
        endExecutedMillis = SystemClock.uptimeMillis();
        taskExecutor.remove(this);
        onPostExecute_(result);
    }


    @Override
    protected final void onCancelled() {
        taskExecutor.remove(this);
    }

    protected abstract Result doInBackground_();

    protected abstract void onPostExecute_(Result result);


}
