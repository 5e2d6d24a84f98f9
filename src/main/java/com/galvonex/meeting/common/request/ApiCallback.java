/*
 * Gives requests a default listener whose success does nothing and whose failure shows the
 * server's message as a toast. Subclasses override onSuccess to take results and onError to take
 * over failures.
 */
package com.galvonex.meeting.common.request;

import android.text.TextUtils;
import android.widget.Toast;

import com.galvonex.base.AppContext;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;

/**
 * The meeting module's request listener. A failure goes to {@link #onFail}, which shows the error
 * message to the user unless {@link #onError} handled it (returned true). A quiet callback
 * ({@code new ApiCallback(true)}, for background polls and retries) shows nothing.
 */
public class ApiCallback<T> extends Response.Listener<T> {

    private final boolean quiet;

    public ApiCallback() {
        this(false);
    }

    public ApiCallback(boolean quiet) {
        this.quiet = quiet;
    }

    @Override
    protected void onSuccess(T result) {
    }

    @Override
    protected void onFail(NetworkException exception) {
        // No toast is shown for an empty message, even when the error was not handled.
        if (!onError(exception) && !TextUtils.isEmpty(exception.getErrorMessage())) {
            Toast.makeText(AppContext.getContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** @return true when the error was handled here, which skips the general handling (the message toast) */
    public boolean onError(NetworkException exception) {
        // By default only the quiet flag decides; an override that returns true suppresses the
        // toast.
        return quiet;
    }
}
