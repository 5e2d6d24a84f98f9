/*
 * Carries a failed request's code and its user-facing message. NetManager builds one for every
 * failure, and the two subclasses fix the code for unreadable replies and for server refusals.
 */
package com.galvonex.networksdk.exception;

/**
 * A request that failed. The code is the HTTP status when the server answered with an error status,
 * {@link #NO_RESPONSE} when no answer came back (no connection, timeout, cancelled) and, in a
 * {@link ServerException}, the error code of the server's reply; the message is the one shown to the user.
 */
public class NetworkException extends Exception {

    /**
     * Both are negative, so neither can equal an HTTP status. BAD_RESPONSE is the code every
     * ParseException carries.
     */
    public static final int NO_RESPONSE = -1;
    public static final int BAD_RESPONSE = -2;

    private final int errorCode;

    public NetworkException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public NetworkException(int errorCode, Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
