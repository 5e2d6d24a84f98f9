/*
 * Holds a close button that hides itself when tapped and then asks the ReloadCallback to reload
 * the page; setButtonHidden has no effect until attachCloseButton has been called.
 */
package com.galvonex.web.ui;

import android.view.View;

public class CloseButtonHelper {

    private View closeButton;
    private ReloadCallback callback;
    /**
     * Set only by attachCloseButton, so calls to setButtonHidden made before a button is attached
     * are ignored instead of touching a null view.
     */
    private boolean bound;

    public CloseButtonHelper(ReloadCallback callback) {
        this.callback = callback;
    }

    public void attachCloseButton(View closeButton) {
        this.closeButton = closeButton;

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the reload starts, so it stays hidden unless a later
                // failure calls setButtonHidden(false) again.
                CloseButtonHelper.this.closeButton.setVisibility(View.GONE);
                callback.reloadPage();
            }
        });
        bound = true;
    }

    public void setButtonHidden(boolean hidden) {
        if (!bound) {
            return;
        }
        closeButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
