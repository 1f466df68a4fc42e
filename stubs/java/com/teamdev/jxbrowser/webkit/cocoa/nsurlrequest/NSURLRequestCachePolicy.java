/*
 * Stand-in for Foundation's NSURLRequestCachePolicy value.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest;

public class NSURLRequestCachePolicy {

    /**
     * The value isn't kept: nothing in the stand-ins depends on it.
     */
    public NSURLRequestCachePolicy(int value) {
    }
}
