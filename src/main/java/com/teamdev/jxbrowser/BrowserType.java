/*
 * Names the browser kinds; BrowserFactory builds a SafariBrowser for any value.
 */
package com.teamdev.jxbrowser;

public enum BrowserType {
    Safari
}
