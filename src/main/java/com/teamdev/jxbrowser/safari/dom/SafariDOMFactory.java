package com.teamdev.jxbrowser.safari.dom;

import com.teamdev.jxbrowser.dom.DOMFactory;
import com.teamdev.jxbrowser.webkit.Safari;

import org.w3c.dom.Document;

/**
 * The DOM factory of a Safari browser. The engine already answers its document as a W3C
 * document whose nodes it can take back (for event listeners), so the document is handed out
 * as it is.
 */
public class SafariDOMFactory implements DOMFactory {

    /**
     * The engine is not kept; the factory holds no state.
     */
    public SafariDOMFactory(Safari engine) {
    }

    public Document createDocument(Document document) {
        // The same object is answered, so the engine's nodes reach it unchanged.
        return document;
    }
}
