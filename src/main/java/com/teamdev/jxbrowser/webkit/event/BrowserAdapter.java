package com.teamdev.jxbrowser.webkit.event;

/**
 * A BrowserListener that ignores every event, to subclass for the events of interest.
 */
public abstract class BrowserAdapter implements BrowserListener {

    /**
     * Empty bodies: override only the events you need, and the others are dropped.
     */
    public void onTitleChange(BrowserEvent event) {
    }

    public void onDownloadBegin(BrowserEvent event) {
    }

    public void onDownloadComplete(BrowserEvent event) {
    }

    public void onStatusChange(BrowserEvent event) {
    }

    public void onNavigationErrorOccurred(BrowserEvent event) {
    }

    /**
     * Progress is in percent.
     */
    public void onProgressChanged(long progress) {
    }
}
