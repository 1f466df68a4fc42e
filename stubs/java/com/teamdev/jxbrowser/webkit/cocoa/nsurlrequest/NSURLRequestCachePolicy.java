/*
 * Stand-in for Foundation's NSURLRequestCachePolicy value.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest;

public class NSURLRequestCachePolicy {

    private final int value;

    public NSURLRequestCachePolicy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
