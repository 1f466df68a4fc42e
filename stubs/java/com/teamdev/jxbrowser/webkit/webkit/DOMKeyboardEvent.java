/*
 * Stand-in for WebKit's DOMKeyboardEvent binding over an HtmlUnit KeyboardEvent.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import org.htmlunit.javascript.host.event.KeyboardEvent;

/**
 * Each getter casts the held event, which must be an HtmlUnit KeyboardEvent.
 */
public class DOMKeyboardEvent extends DOMEvent {

    public DOMKeyboardEvent(long pointer, DOMFactory factory) {
        super(pointer, factory);
    }

    private KeyboardEvent keyboardEvent() {
        return (KeyboardEvent)event;
    }

    public boolean getShiftKey() { return keyboardEvent().isShiftKey(); }
    public boolean getCtrlKey() { return keyboardEvent().isCtrlKey(); }
    public boolean getMetaKey() { return keyboardEvent().isMetaKey(); }
    public boolean getAltKey() { return keyboardEvent().isAltKey(); }
    public int getKeyCode() { return keyboardEvent().getKeyCode(); }
    public long getCharCode() { return keyboardEvent().getCharCode(); }
}
