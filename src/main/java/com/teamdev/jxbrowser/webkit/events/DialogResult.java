/*
 * Pairs a closed dialog with the action that closed it, so UIEvents can read the answer after the
 * dialog returns.
 */
package com.teamdev.jxbrowser.webkit.events;

import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.WebBrowserDialog;

/**
 * A closed dialog and the action it was closed with.
 */
public class DialogResult {

    private final DialogAction action;
    /**
     * Kept so that a prompt's entered text can be read back by casting it to
     * WebBrowserInputDialog, as textInputPanelResult does.
     */
    private final WebBrowserDialog dialog;

    public DialogResult(DialogAction action, WebBrowserDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    public DialogAction getAction() {
        return action;
    }

    public WebBrowserDialog getDialog() {
        return dialog;
    }
}
