/*
 * Stand-in for WebKit's DOMDocument binding over an HtmlUnit page; a proxy reaches the page's
 * other Document methods through DOMFactory.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMDocument extends DOMNode {

    public DOMDocument(long pointer, DOMFactory factory) {
        super(pointer, factory);
    }

    /**
     * The document element's DOMElement binding.
     */
    public Element getDocumentElement() {
        return (Element)factory.bind(((Document)node).getDocumentElement());
    }
}
