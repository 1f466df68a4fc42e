package com.teamdev.jxbrowser.events;

import com.teamdev.jxbrowser.Browser;

import java.util.EventObject;

/**
 * Tells that a browser, the source, was disposed.
 */
public class DisposeEvent extends EventObject {

    /**
     * The browser becomes getSource(); EventObject throws IllegalArgumentException for a null
     * browser.
     */
    public DisposeEvent(Browser browser) {
        super(browser);
    }
}
