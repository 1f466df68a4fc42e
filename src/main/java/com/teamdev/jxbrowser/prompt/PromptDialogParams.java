package com.teamdev.jxbrowser.prompt;

import com.teamdev.jxbrowser.Browser;

import java.awt.Component;

/**
 * The parameters of a prompt; the value starts as the page's default text and the service sets
 * the text that was entered.
 */
public class PromptDialogParams extends DialogParams {

    /**
     * Not final: it starts as the page's default text, and the service overwrites it with the
     * entered text. Read it after promptRequested answers OK.
     */
    private String value;

    public PromptDialogParams(Browser browser, String message, String title, String defaultValue,
                              Component parentComponent) {
        super(browser, message, title, parentComponent);
        this.value = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
