/*
 * Suppresses repeats: a value equal to the current one, null included, reaches no observer.
 */
package com.galvonex.livedata;

import android.os.Looper;

import androidx.core.util.ObjectsCompat;

/** A ThreadMutableLiveData that drops a value equal to the one it holds (equals, null-safe). */
public class FilterLiveData<T> extends ThreadMutableLiveData<T> {

    @Override
    public void setValue(T value) {
        // Values set off the main thread come back here through the parent's posted call, so they
        // are filtered once they arrive.
        if (Looper.myLooper() == Looper.getMainLooper() && ObjectsCompat.equals(getValue(), value)) {
            return;
        }
        super.setValue(value);
    }
}
