package com.weltarix.p2p.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the TimeAsyncTasks that are running. A task is added when it is executed and removed by
 * TimeAsyncTask itself when it ends or is cancelled.
 */
public class TaskExecutor {

    private final List<TimeAsyncTask<?, ?, ?>> tasks = new ArrayList<>();

    public void execute(TimeAsyncTask<?, ?, ?> task) {
        synchronized (tasks) {
            tasks.add(task);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void remove(TimeAsyncTask<?, ?, ?> task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    public int getTasksCount() {
        synchronized (tasks) {
            return tasks.size();
        }
    }
}
