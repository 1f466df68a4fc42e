/*
 * Stand-in for Foundation's NSStringEncoding value.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsstring;

public class NSStringEncoding {

    private final int value;

    public NSStringEncoding(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
