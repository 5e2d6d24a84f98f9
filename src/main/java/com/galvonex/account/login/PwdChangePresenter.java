/*
 * Sends the password-change SMS code request through NetManager and passes its course to two
 * optional receivers: the PwdStrengthView gets start, finish and the server's result, and the
 * PwdChangeListener gets the yes/no outcome and, on failure, a text to show. Both public request
 * methods end in send. Its sending flag lets only one request be in flight at a time, and each
 * callback clears that flag before it tells anyone.
 */
package com.galvonex.account.login;

import android.content.Context;

import com.galvonex.account.login.contract.PwdStrengthView;
import com.galvonex.account.login.request.SendVerifyCodeRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.hszy.yzj.R;
import com.kdweibo.android.base.BaseResult;
import com.kdweibo.android.util.StringUtils;

/**
 * Requests the SMS verify code for the password change and reports the outcome to the screen:
 * the request's start and end and the server's answer to the {@link PwdStrengthView}, whether the
 * code went out (and the error text when not) to the {@link PwdChangeView.PwdChangeListener}.
 */
public class PwdChangePresenter {

    /** Code type of a first request: an SMS. {@link #resendVerifyCode} names its own. */
    private static final String TYPE_SMS = "0";

    /**
     * Used only to load the fallback error text when a failure carries none.
     */
    private final Context context;
    /**
     * Optional, like listener: every call to it is null-checked, so requests still run with no
     * screen attached.
     */
    private PwdStrengthView view;
    private PwdChangeView.PwdChangeListener listener;
    /** Whether the server must check that the account exists before it sends a code. */
    private boolean needVerify;
    /** A code request is in flight: a second tap sends nothing. */
    private boolean sending;

    public PwdChangePresenter(Context context) {
        this.context = context;
    }

    public void setPwdStrengthView(PwdStrengthView view) {
        this.view = view;
    }

    public void setPwdChangeListener(PwdChangeView.PwdChangeListener listener) {
        this.listener = listener;
    }

    /** The screen has nothing to load before its first code request. */
    public void start() {
    }

    /**
     * Read when each request is built, so a change applies from the next send on.
     */
    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    /** Clears what a previous code request left, so the next tap sends. */
    public void prepare() {
        sending = false;
    }

    /** First request of a code for the account; {@code phone} empty sends it to the account's bound phone. */
    public void requestVerifyCode(String account, String phone) {
        send(account, phone, TYPE_SMS);
    }

    /** Sends a new code of the given type ("0" SMS) for the account. */
    public void resendVerifyCode(String type, String account) {
        // The phone is always empty here, so a resend goes to the account's bound phone.
        send(account, "", type);
    }

    private void send(String account, String phone, String type) {
        // A tap while a request runs is dropped without any callback: neither the view nor the
        // listener hears of it.
        if (sending) {
            return;
        }
        // Set before the request goes out and cleared only in onSuccess, onFail or prepare, so
        // until one of them runs every send returns here.
        sending = true;
        if (view != null) {
            view.onRequestStart();
        }
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(account, phone, type, needVerify,
                new Response.Listener<BaseResult>() {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        // Cleared before anyone is told, so a listener that requests again from
                        // its callback is not dropped.
                        sending = false;
                        if (view != null) {
                            // Finish comes before the result, so the screen leaves its progress
                            // state before it reacts to the answer.
                            view.onRequestFinish();
                            view.handleResult(result);
                        }
                        if (listener != null) {
                            // Always true here, because parse marks every reply it gets as
                            // successful.
                            listener.onSendCodeResult(true);
                        }
                    }

                    @Override
                    protected void onFail(NetworkException exception) {
                        sending = false;
                        if (view != null) {
                            view.onRequestFinish();
                        }
                        if (listener != null) {
                            listener.onSendCodeResult(false);
                            String message = exception.getErrorMessage();
                            // A failure with no text from the server still says something.
                            listener.onErrorMessage(StringUtils.isBlank(message)
                                    ? context.getString(R.string.request_server_error) : message);
                        }
                    }
                });
        NetManager.getInstance().sendRequest(request);
    }
}
