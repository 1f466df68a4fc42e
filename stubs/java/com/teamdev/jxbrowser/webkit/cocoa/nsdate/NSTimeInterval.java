/*
 * Stand-in for Foundation's NSTimeInterval value: seconds.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsdate;

public class NSTimeInterval {

    private final double value;

    public NSTimeInterval(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
