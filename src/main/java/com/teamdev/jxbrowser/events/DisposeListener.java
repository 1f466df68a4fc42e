/*
 * Receives a DisposeEvent whose source is the browser that was disposed.
 */
package com.teamdev.jxbrowser.events;

import java.util.EventListener;

public interface DisposeListener extends EventListener {

    void browserDisposed(DisposeEvent event);
}
