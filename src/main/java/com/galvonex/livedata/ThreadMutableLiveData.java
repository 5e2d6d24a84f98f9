/*
 * Wraps MutableLiveData so that setValue works from any thread by reposting the value to the main
 * looper, and adds two ways to observe only non-null values. A posted value reaches setValue again
 * on the main thread, which lets a subclass such as the filtering one apply its checks there.
 */
package com.galvonex.livedata;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

/**
 * A MutableLiveData whose value may be set from any thread: off the main thread the value is handed
 * to the main thread, in order, none dropped. Observers get it on the main thread as usual.
 */
public class ThreadMutableLiveData<T> extends MutableLiveData<T> {

    @Override
    public void setValue(final T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            // Uses a fresh Handler on every call. Posts made from one thread run in the order they
            // were made, and unlike postValue each value gets its own delivery instead of only the
            // latest.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Calls the overridable setValue, not super's, so a subclass override also
                    // runs on arrival.
                    setValue(value);
                }
            });
        }
    }

    /** Clears the value, so that an observer added next starts from nothing. */
    public void resetValue() {
        // Observers added through observeValue or EntityObserver skip this null.
        setValue(null);
    }

    /** Observes the non-null values only. */
    public void observeValue(@NonNull LifecycleOwner owner, @NonNull final ValueObserver<T> observer) {
        observe(owner, new androidx.lifecycle.Observer<T>() {
            @Override
            public void onChanged(T t) {
                if (t != null) {
                    observer.onChanged(t);
                }
            }
        });
    }

    /** Gets the non-null values. */
    public interface ValueObserver<T> {
        void onChanged(@NonNull T value);
    }

    /** An Observer that gets the non-null values only, in {@link #onEntityChanged}. */
    public abstract static class EntityObserver<T> implements androidx.lifecycle.Observer<T> {

        @Override
        public final void onChanged(T t) {
            if (t != null) {
                onEntityChanged(t);
            }
        }

        protected abstract void onEntityChanged(@NonNull T t);
    }
}
