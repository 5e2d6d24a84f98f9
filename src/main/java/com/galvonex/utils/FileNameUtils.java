/*
 * Builds file names from the current time plus a process-wide counter, so two calls within one
 * millisecond still get different names.
 */
package com.galvonex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** Names for files the app creates. */
public final class FileNameUtils {

    /**
     * Shared by all threads; incrementAndGet gives each call a distinct value without locking.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private FileNameUtils() {
    }

    /**
     * A name no earlier call gave: the time to the millisecond and a running number, then
     * "." + {@code ext} unless ext is null or empty.
     */
    public static String createFileName(String ext) {
        // A new SimpleDateFormat per call, because that class is not safe to share across threads;
        // Locale.US keeps the digits ASCII. With ext "jpg", the first call gives the timestamp,
        // then "_1", then ".jpg".
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
                + "_" + counter.incrementAndGet();
        return ext == null || ext.isEmpty() ? name : name + "." + ext;
    }
}
