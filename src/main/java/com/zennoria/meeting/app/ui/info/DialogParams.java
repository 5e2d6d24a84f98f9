/*
 * Carries the settings for a dialog: a title, a message that only the two-argument constructor
 * sets, and button text plus finish and cancelable flags. Those three are set through setters that
 * return the same object, so calls can be chained. Unset flags read false and unset text reads
 * null.
 */
package com.zennoria.meeting.app.ui.info;

public final class DialogParams {
    private String title;
    private String msg;
    private String buttonText;
    private boolean finish;
    private boolean cancelable;

    public DialogParams(String title) {
        this.title = title;
    }

    public DialogParams(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public DialogParams setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public DialogParams setFinish(boolean finish) {
        this.finish = finish;
        return this;
    }

    public DialogParams setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
