package com.teamdev.jxbrowser.print;

import com.teamdev.jxbrowser.Browser;

import java.util.EventObject;

/**
 * A step of printing a browser's page; the source is the browser.
 */
public class PrintEvent extends EventObject {

    /**
     * The source is the browser being printed; a null browser throws IllegalArgumentException.
     */
    public PrintEvent(Browser browser) {
        super(browser);
    }
}
