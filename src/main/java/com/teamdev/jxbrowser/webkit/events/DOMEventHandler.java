package com.teamdev.jxbrowser.webkit.events;

/**
 * Receives the DOM events of the listeners added through the native side.
 */
public interface DOMEventHandler {

    /**
     * @param event the native event
     * @param listenerId the id answered when the listener was added
     */
    void handleEvent(long event, long listenerId);
}
