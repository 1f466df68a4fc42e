package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.events.DisposeEvent;
import com.teamdev.jxbrowser.events.DisposeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the browser implementations: keeps the dispose listeners.
 *
 * @param <T> the type of the engine component behind the browser
 */
public abstract class AbstractBrowser<T> implements Browser {

    /**
     * Copy-on-write lets a listener add or remove listeners while notifyListeners is looping; the
     * loop keeps going over the list as it was when it began.
     */
    private final List<DisposeListener> disposeListeners = new CopyOnWriteArrayList<DisposeListener>();

    /**
     * Returns the engine component behind this browser.
     */
    public abstract T getPeer();

    /**
     * The base class holds nothing to release; subclasses release their engine and then notify
     * the dispose listeners.
     */
    public void dispose() {
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addDisposeListener(DisposeListener listener) {
        disposeListeners.add(listener);
    }

    /**
     * Removes only the first occurrence; removing an absent listener does nothing.
     */
    public void removeDisposeListener(DisposeListener listener) {
        disposeListeners.remove(listener);
    }

    /**
     * Listeners run in the order they were added, on the caller's thread; an exception from one
     * skips the rest.
     */
    protected void notifyListeners(DisposeEvent event) {
        for (DisposeListener listener : disposeListeners) {
            listener.browserDisposed(event);
        }
    }
}
