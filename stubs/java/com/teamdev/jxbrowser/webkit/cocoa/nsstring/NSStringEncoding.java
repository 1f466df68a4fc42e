/*
 * Stand-in for Foundation's NSStringEncoding value.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsstring;

public class NSStringEncoding {

    /**
     * The value isn't kept: nothing in the stand-ins depends on it.
     */
    public NSStringEncoding(int value) {
    }
}
