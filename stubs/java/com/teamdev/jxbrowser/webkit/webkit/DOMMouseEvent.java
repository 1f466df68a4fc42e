/*
 * Stand-in for WebKit's DOMMouseEvent binding over an HtmlUnit MouseEvent.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import org.htmlunit.javascript.host.event.MouseEvent;

public class DOMMouseEvent extends DOMEvent {

    public DOMMouseEvent(long pointer, DOMFactory factory) {
        super(pointer, factory);
    }

    private MouseEvent mouseEvent() {
        return (MouseEvent)event;
    }

    public boolean getShiftKey() { return mouseEvent().isShiftKey(); }
    public boolean getCtrlKey() { return mouseEvent().isCtrlKey(); }
    public boolean getMetaKey() { return mouseEvent().isMetaKey(); }
    public boolean getAltKey() { return mouseEvent().isAltKey(); }

    /**
     * 0 the main button, 1 the middle one, 2 the secondary one.
     */
    public int getButton() { return mouseEvent().getButton(); }
    public int getClientX() { return mouseEvent().getClientX(); }
    public int getClientY() { return mouseEvent().getClientY(); }
}
