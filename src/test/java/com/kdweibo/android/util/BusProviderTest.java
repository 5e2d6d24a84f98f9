/*
 * Checks that a handler registered on BusProvider's bus receives posts made through
 * EventBusHelper, chosen by the parameter type of each @Subscribe method. This includes a post
 * made from a worker thread. After unregister the handler receives nothing more.
 */
package com.kdweibo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.event.bus.Subscribe;
import com.hszy.yzj.TestUtil;
import com.kdweibo.android.event.BusEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

    public static class Handler {
        /**
         * Both subscriber methods append to this one list, so the assertions can check the order
         * in which the events arrived.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onEvent(BusEvent event) {
            got.add(event);
        }

        @Subscribe
        public void onText(String text) {
            got.add(text);
        }
    }

    @Test
    public void subscribersGetTheEventsOfTheirTypeUntilUnregistered() throws InterruptedException {
        Handler handler = new Handler();
        BusProvider.getInstance().register(handler);
        BusEvent closed = new BusEvent();
        closed.setType(3);
        EventBusHelper.post(closed);
        Thread worker = new Thread(() -> EventBusHelper.post("from a worker"));
        worker.start();
        // Joining only guarantees that post returned. idleUntil then waits for both deliveries, in
        // case the worker's event reaches the handler later rather than during post.
        worker.join();
        TestUtil.idleUntil(() -> handler.got.size() == 2);
        // assertSame shows the handler received the posted instance itself.
        assertSame(closed, handler.got.get(0));
        assertEquals("from a worker", handler.got.get(1));

        BusProvider.getInstance().unregister(handler);
        EventBusHelper.post("after");
        assertEquals(2, handler.got.size());
    }
}
