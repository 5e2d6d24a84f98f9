/*
 * Checks that TaskManager.runTask calls a task's run away from the main looper and then delivers
 * onSuccess or onFail on the main looper. Recorder notes which thread run used and turns each
 * callback into a text event. The test waits with idleUntil until an event appears, then compares
 * the whole event list as one string.
 */
package com.kdweibo.android.network;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.kdweibo.android.network.exception.AbsException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * The failing Recorder throws this subtype, so the test can tell its own error apart from any
     * other exception passed to onFail.
     */
    static class Failed extends AbsException {
    }

    static class Recorder extends TaskManager.Task<String> {
        final boolean fail;
        final List<String> events = new ArrayList<>();
        /**
         * Volatile because run writes it on the worker thread and the test thread reads it after
         * waiting.
         */
        volatile boolean workOnMain;
        AbsException error;

        Recorder(boolean fail) {
            this.fail = fail;
        }

        @Override
        public void run(String parameters) throws AbsException {
            workOnMain = Looper.myLooper() == Looper.getMainLooper();
            if (fail) {
                throw new Failed();
            }
        }

        @Override
        public void onFail(String parameters, AbsException e) {
            error = e;
            // The " on main" suffix puts the thread into the recorded text, so one string
            // comparison checks both the outcome and where it ran.
            events.add("fail " + parameters + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }

        @Override
        public void onSuccess(String result) {
            events.add("success " + result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }
    }

    @Test
    public void workRunsInTheBackgroundAndItsOutcomeOnTheMainThread() {
        Recorder ok = new Recorder(false);
        TaskManager.runTask("crop", ok);
        idleUntil(() -> !ok.events.isEmpty());
        assertFalse(ok.workOnMain);
        // The expected text shows that onSuccess receives the same string that was passed to
        // runTask.
        assertEquals("[success crop on main]", ok.events.toString());

        Recorder failing = new Recorder(true);
        TaskManager.runTask("crop", failing);
        idleUntil(() -> !failing.events.isEmpty());
        assertEquals("[fail crop on main]", failing.events.toString());
        // The exception given to onFail is the one run threw, not a wrapper around it.
        assertTrue(failing.error instanceof Failed);
    }
}
