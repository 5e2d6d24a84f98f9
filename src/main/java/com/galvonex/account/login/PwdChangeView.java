/*
 * Declares the callbacks a password-change screen implements: whether a verify code went out, and
 * the error, hint or status texts it should show. PwdChangePresenter calls only the first two.
 */
package com.galvonex.account.login;

/**
 * What the password-change presenter tells its screen.
 */
public interface PwdChangeView {

    /** Results of the verify-code requests, and the texts to show for them. */
    interface PwdChangeListener {
        /** The SMS code was sent (the screen starts its countdown) or not. */
        void onSendCodeResult(boolean success);

        /** A request failed: the message to show. */
        void onErrorMessage(String message);

        void onHintMessage(String message);

        void onStatusMessage(String message);
    }
}
