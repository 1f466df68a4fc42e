package com.teamdev.jxbrowser.dom;

import org.w3c.dom.Document;

/**
 * Turns an engine's document into the document that a browser hands out.
 */
public interface DOMFactory {

    /**
     * Answers the document to hand out; the Safari factory answers the same object.
     */
    Document createDocument(Document document);
}
