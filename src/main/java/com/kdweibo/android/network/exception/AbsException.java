package com.kdweibo.android.network.exception;

/** The failure a {@link com.kdweibo.android.network.TaskManager.Task} reports from its background work. */
public abstract class AbsException extends Exception {
}
