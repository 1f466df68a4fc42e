/*
 * Immutable bundle of what a page-requested dialog needs: the requesting browser, its message and
 * title, and the parent component. PromptService receives it for alerts, confirmations and
 * certificate questions, and PromptDialogParams extends it with a changeable value for prompts.
 */
package com.teamdev.jxbrowser.prompt;

import com.teamdev.jxbrowser.Browser;

import java.awt.Component;

/**
 * What a dialog asked for by a page shows.
 */
public class DialogParams {

    private final Browser browser;
    private final String message;
    private final String title;
    private final Component parentComponent;

    public DialogParams(Browser browser, String message, String title, Component parentComponent) {
        this.browser = browser;
        this.message = message;
        this.title = title;
        this.parentComponent = parentComponent;
    }

    public Browser getBrowser() {
        return browser;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public Component getParentComponent() {
        return parentComponent;
    }
}
