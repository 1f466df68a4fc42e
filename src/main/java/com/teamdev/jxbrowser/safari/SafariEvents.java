/*
 * Caches the current title, status text and load state of one SafariBrowser by listening to its
 * engine's events, so the getters answer without asking the engine. The listener is added once in
 * the constructor; until a matching event arrives, the title and status stay null and the flag
 * false.
 */
package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.webkit.event.BrowserAdapter;
import com.teamdev.jxbrowser.webkit.event.BrowserEvent;

/**
 * Keeps the page state that the engine reports through its events. The engine notifies on its
 * own threads, hence the volatile fields.
 */
class SafariEvents {

    private volatile String title;
    private volatile String statusMessage;
    private volatile boolean navigationFinished;

    SafariEvents(SafariBrowser browser) {
        browser.getPeer().addBrowserListener(new BrowserAdapter() {
            @Override
            public void onTitleChange(BrowserEvent event) {
                title = event.getTitle();
            }

            @Override
            public void onStatusChange(BrowserEvent event) {
                statusMessage = event.getStatusText();
            }

            @Override
            public void onDownloadBegin(BrowserEvent event) {
                // A new load clears the flag, so isNavigationFinished is false from a begin event
                // until its complete event.
                navigationFinished = false;
            }

            @Override
            public void onDownloadComplete(BrowserEvent event) {
                navigationFinished = true;
            }
        });
    }

    String getTitle() {
        return title;
    }

    String getStatusMessage() {
        return statusMessage;
    }

    boolean isNavigationFinished() {
        return navigationFinished;
    }

    /**
     * Lets the owning code set the flag itself; the next begin or complete event overwrites
     * whatever was set here.
     */
    void setNavigationFinished(boolean navigationFinished) {
        this.navigationFinished = navigationFinished;
    }
}
