/*
 * Stand-in for WebKit's DOMEvent binding over the HtmlUnit JavaScript event behind a NativeMemory
 * handle.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.NativeMemory;

import org.htmlunit.javascript.host.event.Event;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.htmlunit.javascript.host.event.MouseEvent;

/**
 * Exposes the HtmlUnit event stored under a NativeMemory handle; the factory goes unused.
 */
public class DOMEvent {

    private final long pointer;
    final Event event;

    public DOMEvent(long pointer, DOMFactory factory) {
        this.pointer = pointer;
        this.event = (Event)NativeMemory.get(pointer);
    }

    public long getPointer() {
        return pointer;
    }

    public boolean isMouseEvent() {
        return event instanceof MouseEvent;
    }

    public boolean isKeyEvent() {
        return event instanceof KeyboardEvent;
    }

    public String getType() {
        return event.getType();
    }
}
