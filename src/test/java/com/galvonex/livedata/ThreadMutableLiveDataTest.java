/*
 * Checks that ThreadMutableLiveData and FilterLiveData deliver values to an observer on the main
 * thread, even when the values are set from a worker thread. The tests share an always-resumed
 * LifecycleOwner, so observers are active as soon as they are registered. setOffMain pushes values
 * from a worker thread and returns once they are all set. The main looper still has to be idled
 * before the observer sees them.
 */
package com.galvonex.livedata;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.hszy.yzj.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreadMutableLiveDataTest {

    /**
     * Passed to every observe call. Its lifecycle is the RESUMED registry created in setUp.
     */
    private LifecycleOwner owner;

    @Before
    public void setUp() {
        // The registry only needs some owner to construct it. That inner owner's getLifecycle is
        // never used here, so it throws. Observers are given the outer owner, which returns this
        // registry.
        final LifecycleRegistry registry = new LifecycleRegistry(new LifecycleOwner() {
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                throw new UnsupportedOperationException();
            }
        });
        owner = new LifecycleOwner() {
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // RESUMED makes observers active, so values reach them without any further lifecycle
        // steps.
        registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    /**
     * Calls setValue for each value in order on one worker thread. join() guarantees every call
     * has happened before this returns. Delivery still waits for the main looper, which is why
     * callers idle afterwards.
     */
    private static void setOffMain(final ThreadMutableLiveData<String> data, final String... values) throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String value : values) {
                    data.setValue(value);
                }
            }
        });
        worker.start();
        worker.join();
    }

    @Test
    public void valuesSetOffTheMainThreadReachTheObserverInOrder() throws InterruptedException {
        ThreadMutableLiveData<String> data = new ThreadMutableLiveData<>();
        final List<String> seen = new ArrayList<>();
        data.observe(owner, new ThreadMutableLiveData.EntityObserver<String>() {
            @Override
            protected void onEntityChanged(@NonNull String s) {
                seen.add(s);
            }
        });
        setOffMain(data, "a", "b", "c");
        // Idles until all three values arrive. Order is asserted separately, so a value that was
        // merged or reordered would fail the next line.
        TestUtil.idleUntil(() -> seen.size() == 3);
        assertEquals(Arrays.asList("a", "b", "c"), seen);
    }

    @Test
    public void nonNullObserversSkipResetAndNull() {
        ThreadMutableLiveData<String> data = new ThreadMutableLiveData<>();
        final List<String> values = new ArrayList<>();
        // observeValue gets only non-null values. Here resetValue and setValue(null) produce
        // nothing, and the list ends up as x then y.
        data.observeValue(owner, values::add);
        data.setValue("x");
        data.resetValue();
        data.setValue(null);
        data.setValue("y");
        assertEquals(Arrays.asList("x", "y"), values);
    }

    @Test
    public void filterLiveDataDropsAValueEqualToTheOneHeld() throws InterruptedException {
        FilterLiveData<String> data = new FilterLiveData<>();
        final List<String> seen = new ArrayList<>();
        data.observe(owner, seen::add);
        data.setValue("page 1");
        // The second identical value on the main thread is dropped because it equals the held
        // value.
        data.setValue("page 1");
        // The same rule holds off the main thread: of two "page 2" sets, only one reaches the
        // observer, giving two entries in all.
        setOffMain(data, "page 2", "page 2");
        TestUtil.idleUntil(() -> seen.size() >= 2);
        assertEquals(Arrays.asList("page 1", "page 2"), seen);
    }
}
