/*
 * Pairs a request with either its parsed result or its failure. NetManager builds one per request,
 * and Listener.deliver routes it to onSuccess or onFail.
 */
package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;

/** The outcome of a request: its parsed result, or the exception it failed with. */
public class Response<T> {

    private final T result;
    private final NetworkException exception;

    private Response(T result, NetworkException exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    /**
     * The exception must not be null: success is judged only by its absence, so error(null) would
     * read as a success with a null result.
     */
    public static <T> Response<T> error(NetworkException exception) {
        return new Response<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public NetworkException getException() {
        return exception;
    }

    /** Receives a request's outcome on the main thread, unless the request or the listener was cancelled. */
    public abstract static class Listener<T> {

        protected abstract void onSuccess(T result);

        protected abstract void onFail(NetworkException exception);

        /** True drops the outcome (e.g. the screen that asked is gone). */
        protected boolean isCancelled() {
            return false;
        }

        /**
         * Package-private, so only NetManager calls it. The listener's own cancel check runs
         * first, at the moment of delivery.
         */
        void deliver(Response<T> response) {
            if (isCancelled()) {
                return;
            }
            if (response.isSuccess()) {
                onSuccess(response.getResult());
            } else {
                onFail(response.getException());
            }
        }
    }
}
