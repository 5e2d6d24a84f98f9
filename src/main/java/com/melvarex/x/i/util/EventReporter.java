/*
 * Single-method callback; callers may pass no permissions at all, leaving the varargs array empty.
 */
package com.melvarex.x.i.util;

/**
 * Receives the collector's events, e.g. a missing permission: an event code, a message and the
 * permissions concerned.
 */
public interface EventReporter {
    void report(String code, String msg, String... permissions);
}
