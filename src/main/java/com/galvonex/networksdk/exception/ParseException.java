/*
 * Wraps whatever stopped a reply from being read, always with code BAD_RESPONSE and the cause's
 * message.
 */
package com.galvonex.networksdk.exception;

/** The reply could not be read: not the server's envelope, or a request's {@code parse} failed on its data. */
public class ParseException extends NetworkException {

    public ParseException(Throwable cause) {
        super(BAD_RESPONSE, cause);
    }
}
