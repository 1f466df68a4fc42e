/*
 * Stand-in for WebKit's DOMHTMLDocument binding over an HtmlUnit HtmlPage.
 */
package com.teamdev.jxbrowser.webkit.webkit;

public class DOMHTMLDocument extends DOMDocument {

    public DOMHTMLDocument(long pointer, DOMFactory factory) {
        super(pointer, factory);
    }
}
