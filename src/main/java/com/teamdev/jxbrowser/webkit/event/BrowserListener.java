package com.teamdev.jxbrowser.webkit.event;

import java.util.EventListener;

/**
 * Receives the engine's page events, each on a thread of its own.
 */
public interface BrowserListener extends EventListener {

    /**
     * Runs on an engine thread; hand Swing work to the event dispatch thread.
     */
    void onTitleChange(BrowserEvent event);

    /**
     * A page starts loading; the event carries the location.
     */
    void onDownloadBegin(BrowserEvent event);

    /**
     * A page has loaded; the event carries the location and the HTTP status.
     */
    void onDownloadComplete(BrowserEvent event);

    void onStatusChange(BrowserEvent event);

    /**
     * A page could not be loaded; the event carries the location and the error.
     */
    void onNavigationErrorOccurred(BrowserEvent event);

    /**
     * @param progress percent loaded
     */
    void onProgressChanged(long progress);
}
