/*
 * Each edit stores the latest text and re-posts one shared Runnable on a main-thread handler, so
 * only the last edit within the delay reaches the listener. For example, edits at 0, 100 and 250
 * ms with a 300 ms delay notify once, at 550 ms, with the final text.
 */
package com.galvonex.search.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;

import com.galvonex.widget.SimpleTextWatcher;

/**
 * Hands the text on to the listener only after typing has paused for the given delay: each change
 * restarts the wait.
 */
public class DebounceTextWatcher extends SimpleTextWatcher {

    public interface DebounceListener {
        void onDebounceTextChanged(String text);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMs;
    private final DebounceListener listener;
    private String text = "";

    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            listener.onDebounceTextChanged(text);
        }
    };

    public DebounceTextWatcher(long delayMs, DebounceListener listener) {
        this.delayMs = delayMs;
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        text = s.toString();
        handler.removeCallbacks(notifier);
        handler.postDelayed(notifier, delayMs);
    }
}
