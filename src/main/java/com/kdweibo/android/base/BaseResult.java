package com.kdweibo.android.base;

/**
 * The server's common answer: whether the call succeeded, and its error code and message.
 */
public class BaseResult {

    public boolean success;
    public int errorCode;
    public String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
