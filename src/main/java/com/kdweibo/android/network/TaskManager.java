/*
 * runTask hands the task's run to RxJava's io scheduler, then posts exactly one of onSuccess or
 * onFail to the main looper. The same parameters object goes to run and to whichever callback
 * fires.
 */
package com.kdweibo.android.network;

import android.os.Handler;
import android.os.Looper;

import com.kdweibo.android.network.exception.AbsException;

import io.reactivex.schedulers.Schedulers;

/** Runs a task's work on a background thread and its outcome on the main thread. */
public final class TaskManager {

    private TaskManager() {
    }

    public abstract static class Task<T> {

        /** The background work. */
        public abstract void run(T parameters) throws AbsException;

        public abstract void onFail(T parameters, AbsException e);

        /** Called with the task's parameters once {@link #run} returned. */
        public abstract void onSuccess(T result);
    }

    public static <T> void runTask(final T parameters, final Task<T> task) {
        // Only AbsException is caught; any other exception thrown by run ends this work with
        // neither callback called.
        Schedulers.io().scheduleDirect(() -> {
            AbsException failure = null;
            try {
                task.run(parameters);
            } catch (AbsException e) {
                failure = e;
            }
            final AbsException error = failure;
            // A new main-looper Handler per task means the callbacks run on the main thread,
            // whatever thread called runTask.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == null) {
                    task.onSuccess(parameters);
                } else {
                    task.onFail(parameters, error);
                }
            });
        });
    }
}
