/*
 * Wraps work in an RxJava Observable subscribed on the io scheduler and returns the Disposable, so
 * the caller can cancel it.
 */
package com.galvonex.utils;

import com.galvonex.logsdk.LogSdk;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/** Runs a piece of work off the main thread. */
public final class ThreadHelper {

    private static final String TAG = "ThreadHelper";

    private ThreadHelper() {
    }

    /** Runs {@code work} on Rx's io scheduler; what it emits is dropped, a failure is logged. */
    public static <T> Disposable runInBackground(ObservableOnSubscribe<T> work) {
        // Observable.create runs work only on subscription, which here happens on an io pool
        // thread, so this call returns at once.
        return Observable.create(work)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T value) {
                    }
                }, new Consumer<Throwable>() {
                    // Without an error consumer, RxJava would route the failure to its global
                    // error handler, which crashes the app by default; here the failure only
                    // reaches the log.
                    @Override
                    public void accept(Throwable throwable) {
                        LogSdk.d(TAG, "background work failed: " + throwable);
                    }
                });
    }
}
