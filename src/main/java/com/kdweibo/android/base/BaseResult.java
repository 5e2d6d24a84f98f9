/*
 * Holds a single success flag from the server; false until set.
 */
package com.kdweibo.android.base;

/** The server's answer to a call that returns no data: whether it succeeded. */
public class BaseResult {

    public boolean success;
}
