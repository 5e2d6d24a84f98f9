/*
 * Holds the code and message taken from a refusing reply; NetManager passes 0 and "" when the
 * reply lacks them.
 */
package com.galvonex.networksdk.exception;

/**
 * The server answered but refused the request: its reply says {@code "success": false} with an
 * {@code errorCode} and an {@code error} message.
 */
public class ServerException extends NetworkException {

    public ServerException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
