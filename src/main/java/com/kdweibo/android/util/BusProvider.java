/*
 * Keeps one app-wide list of subscribers and delivers posted events to them by reflection.
 * register and unregister change the list under the instance lock. post first moves to the main
 * thread if needed, then copies the list under the lock and calls the matching methods outside it.
 * A subscriber may therefore register or unregister during delivery without changing the current
 * round.
 */
package com.kdweibo.android.util;

import android.os.Handler;
import android.os.Looper;

import com.event.bus.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: a registered object's {@link Subscribe} methods get each posted event whose
 * type fits their parameter, on the main thread.
 */
public final class BusProvider {

    private static final BusProvider INSTANCE = new BusProvider();

    /**
     * Registration order is delivery order; contains uses equals, so an object is held at most
     * once.
     */
    private final List<Object> subscribers = new ArrayList<>();

    private BusProvider() {
    }

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        // A call from another thread re-posts itself to the main looper and returns at once, so
        // the caller never waits for delivery.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // getMethods lists public methods only, inherited ones included, so a non-public
            // annotated method is never called.
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A subscriber's exception stops delivery to every later method and
                        // subscriber and propagates out of post.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
