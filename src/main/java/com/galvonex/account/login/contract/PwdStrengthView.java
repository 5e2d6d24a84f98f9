/*
 * onRequestStart and onRequestFinish come in pairs, and handleResult follows a finish only when
 * the request succeeded.
 */
package com.galvonex.account.login.contract;

/**
 * The screen the password-change presenter drives while a request runs.
 */
public interface PwdStrengthView {

    void onRequestStart();

    void onRequestFinish();

    /** The server's answer to the last request (a {@link com.kdweibo.android.base.BaseResult}). */
    void handleResult(Object result);
}
