/*
 * Turns engine callbacks into listener notifications and Swing work for an engine that must be set
 * with setEngine before most methods run, since they dereference it. Each fire method snapshots
 * the listeners and notifies them on a new thread. Window, focus and dialog work is queued on the
 * AWT event thread. The alert, confirmation, prompt and focus requests lock the engine on the
 * calling thread, and the queued task unlocks it once it has run. A load counter shared by
 * fireDownloadBegin and fireDownloadComplete decides when ready goes back to true.
 */
package com.teamdev.jxbrowser.webkit.events;

import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.DialogCreator;
import com.teamdev.jxbrowser.webkit.Safari;
import com.teamdev.jxbrowser.webkit.SafariEngine;
import com.teamdev.jxbrowser.webkit.WebBrowserDialog;
import com.teamdev.jxbrowser.webkit.WebBrowserWindow;
import com.teamdev.jxbrowser.webkit.WindowCreator;
import com.teamdev.jxbrowser.webkit.event.BrowserEvent;
import com.teamdev.jxbrowser.webkit.event.BrowserListener;
import com.teamdev.jxbrowser.webkit.event.StatusCode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class Events {
    /**
     * The set is synchronized so that add, remove and the snapshot in getBrowserListeners can run
     * from different threads; as a set it ignores a listener added twice, so that listener is
     * notified once per event.
     */
    private Set<BrowserListener> browserListeners = Collections.synchronizedSet(new HashSet<BrowserListener>());
    private SafariEngine engine;
    private DialogCreator dialogCreator;
    private WindowCreator windowCreator;
    /**
     * Written by showDialog on the event thread and read by showCertificate right after it, so it
     * reflects only the most recent dialog shown.
     */
    private DialogResult lastDialogResult;
    private DOMEventHandler domEventHandler;
    /**
     * Volatile because notifier threads change it while isReady reads it from other threads
     * without holding the monitor.
     */
    private volatile boolean ready;
    /** The loads begun, so that a late completion of an earlier load leaves ready alone. */
    private int loads;

    protected Events() {
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setEngine(SafariEngine engine) {
        this.engine = engine;
    }

    public void addBrowserListener(BrowserListener listener) {
        browserListeners.add(listener);
    }

    public void removeBrowserListener(BrowserListener listener) {
        browserListeners.remove(listener);
    }

    public BrowserListener[] getBrowserListeners() {
        // Returns a copy, so the notifier threads iterate over a fixed array even if listeners are
        // added or removed meanwhile.
        return browserListeners.toArray(new BrowserListener[browserListeners.size()]);
    }

    public void setDialogCreator(DialogCreator dialogCreator) {
        this.dialogCreator = dialogCreator;
    }

    public void setWindowCreator(WindowCreator windowCreator) {
        this.windowCreator = windowCreator;
    }

    public void setDomEventHandler(DOMEventHandler domEventHandler) {
        this.domEventHandler = domEventHandler;
    }

    public DOMEventHandler getDomEventHandler() {
        return domEventHandler;
    }

    protected boolean canShowContextMenu() {
        // With no engine set, the context menu is allowed.
        return engine == null || engine.getProperties().isAllowContextMenu();
    }

    protected DialogResult getLastDialogResult() {
        return lastDialogResult;
    }

    protected void requestFocusInWindow() {
        // the engine stays locked until the event thread has handled the request
        engine.lock();
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                engine.getComponent().requestFocus();
                engine.unlock();
            }
        });
    }

    /**
     * Queued on the event thread; if the engine has no window when the task runs, nothing happens.
     */
    protected void showWebView() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                WebBrowserWindow webBrowserWindow = engine.getWebBrowserWindow();
                if (webBrowserWindow != null) {
                    webBrowserWindow.setVisible(true);
                }
            }
        });
    }

    /**
     * Hides the window before disposing it; a missing window is skipped.
     */
    protected void disposeWebView() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                WebBrowserWindow webBrowserWindow = engine.getWebBrowserWindow();
                if (webBrowserWindow != null) {
                    webBrowserWindow.setVisible(false);
                    webBrowserWindow.disposeWindow();
                }
            }
        });
    }

    /**
     * Mutates the caller's rectangle before applying it as the window bounds; the parent component
     * has to be showing on screen, as getLocationOnScreen requires.
     */
    protected void updateWebViewSize(final Rectangle rectangle, final boolean adjustToScreen) {
        Component parentComponent = engine.getParentComponent();
        if (parentComponent != null) {
            Point browserPoint = parentComponent.getLocationOnScreen();
            Dimension browserComponentSize = parentComponent.getSize();
            // An empty rectangle is replaced by the parent component's screen position and size.
            if (rectangle.isEmpty()) {
                rectangle.setLocation(browserPoint);
                rectangle.setSize(browserComponentSize);
            } else if (adjustToScreen) {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Only y moves: if the component's bottom would pass the screen height, the window
                // goes to the top. For example, with a 900-pixel-high screen, a component at y 700
                // that is 300 high gives 1000 > 900, so y becomes 0; at y 500 it gives 800, so y
                // stays 500.
                rectangle.y = browserComponentSize.height + browserPoint.y > screenSize.height ? 0 : browserPoint.y;
            }
        }
        // Without a window the bounds are not applied, though the rectangle has already been
        // changed.
        WebBrowserWindow webBrowserWindow = engine.getWebBrowserWindow();
        if (webBrowserWindow != null) {
            webBrowserWindow.setBounds(rectangle);
        }
    }

    /**
     * Each fire method starts a new thread per event, so listeners run off the caller's thread,
     * and two events fired in a row may reach listeners in either order.
     */
    protected void fireTitleChangeEvent(final String title) {
        new Thread(new Runnable() {
            public void run() {
                BrowserEvent event = new BrowserEvent(title);
                BrowserListener[] browserListeners = getBrowserListeners();
                for (BrowserListener listener : browserListeners) {
                    listener.onTitleChange(event);
                }
            }
        }).start();
    }

    protected void fireDownloadComplete(final long statusCode, final String statusCodeDescription) {
        // The location and load count are read on the calling thread, so the event and the ready
        // check refer to the load current when this was called, not when the thread runs.
        final String locationURL = engine.getLocationURL();
        final int load = loads;
        new Thread(new Runnable() {
            public void run() {
                StatusCode code = new StatusCode(statusCode, statusCodeDescription);
                BrowserEvent event = new BrowserEvent(null, null, locationURL, code);
                final BrowserListener[] listeners = getBrowserListeners();
                for (final BrowserListener listener : listeners) {
                    // Each listener is called in its own try, so one that throws does not stop the
                    // others or the ready update below.
                    try {
                        listener.onDownloadComplete(event);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                // ready is set only after every listener has been notified, and only while no
                // later load has begun
                synchronized (Events.this) {
                    // For example, the first begin sets loads to 1 and this completion captures 1,
                    // but a second begin raises loads to 2 before this block runs; 1 != 2, so
                    // ready stays false until the second load completes.
                    if (load == loads) {
                        setReady(true);
                    }
                }
            }
        }).start();
    }

    protected void fireDownloadBegin() {
        // Incrementing and clearing under the same monitor as the check in fireDownloadComplete
        // makes a pending completion of the previous load see the new count.
        synchronized (this) {
            loads++;
            setReady(false);
        }
        final String locationURL = engine.getLocationURL();
        new Thread(new Runnable() {
            public void run() {
                BrowserEvent event = new BrowserEvent(null, null, locationURL, null);
                BrowserListener[] browserListeners = getBrowserListeners();
                for (BrowserListener listener : browserListeners) {
                    listener.onDownloadBegin(event);
                }
            }
        }).start();
    }

    protected void fireStatusChanged(final String text) {
        new Thread(new Runnable() {
            public void run() {
                BrowserEvent event = new BrowserEvent(null, text, null, null);
                BrowserListener[] browserListeners = getBrowserListeners();
                for (BrowserListener listener : browserListeners) {
                    listener.onStatusChange(event);
                }
            }
        }).start();
    }

    protected void fireNavigationErrorOccurred(final long statusCode, final String statusCodeDescription) {
        // The event is built on the calling thread so that it carries the location URL at the time
        // of the error.
        final BrowserEvent event = new BrowserEvent(null, null, engine.getLocationURL(),
                new StatusCode(statusCode, statusCodeDescription));
        new Thread(new Runnable() {
            public void run() {
                BrowserListener[] browserListeners = getBrowserListeners();
                for (BrowserListener listener : browserListeners) {
                    listener.onNavigationErrorOccurred(event);
                }
            }
        }).start();
    }

    protected void fireProgressChanged(final long estimatedProgress) {
        new Thread(new Runnable() {
            public void run() {
                BrowserListener[] browserListeners = getBrowserListeners();
                for (BrowserListener listener : browserListeners) {
                    // The value is passed on as given; FrameLoadEvents supplies a whole
                    // percentage.
                    listener.onProgressChanged(estimatedProgress);
                }
            }
        }).start();
    }

    protected void showWindow(final Safari browser) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A missing creator or a null window leaves the request unanswered; otherwise the
                // new browser gets the window, with this engine's component as parent, before the
                // window is built around it.
                if (windowCreator != null) {
                    WebBrowserWindow window = windowCreator.createWindow();
                    if (window != null) {
                        browser.setWebBrowserWindow(window);
                        browser.setParentComponent(engine.getComponent());
                        window.createWindow(browser);
                    }
                }
            }
        });
    }

    protected void showCertificate(final String url) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (dialogCreator != null) {
                    // The dialog runs on this same event-thread task, so showDialog has filled
                    // lastDialogResult by the next check; only an OK action navigates to url.
                    WebBrowserDialog dialog = dialogCreator.createCertificate(url);
                    showDialog(dialog);
                    // lastDialogResult is null when the dialog is null or dismissed.
                    if (lastDialogResult != null && lastDialogResult.getAction() == DialogAction.OK) {
                        engine.navigate(url, true, 0);
                    }
                }
            }
        });
    }

    protected void showAlert(final String message) {
        // the engine stays locked until the dialog has been handled on the event thread
        engine.lock();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Without a dialog creator nothing is shown, but the engine is still unlocked.
                if (dialogCreator != null) {
                    WebBrowserDialog dialog = dialogCreator.createAlert(message);
                    showDialog(dialog);
                }
                engine.unlock();
            }
        });
    }

    protected void showConfirmation(final String message) {
        // the engine stays locked until the dialog has been handled on the event thread
        engine.lock();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (dialogCreator != null) {
                    WebBrowserDialog dialog = dialogCreator.createConfirmation(message);
                    showDialog(dialog);
                }
                engine.unlock();
            }
        });
    }

    protected void showPrompt(final String message, final String defaultPromptText) {
        // the engine stays locked until the dialog has been handled on the event thread
        engine.lock();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (dialogCreator != null) {
                    WebBrowserDialog dialog = dialogCreator.createPrompt(message, defaultPromptText);
                    showDialog(dialog);
                }
                engine.unlock();
            }
        });
    }

    /**
     * Runs on the event thread from the show methods; a null dialog or null action leaves
     * lastDialogResult null.
     */
    private void showDialog(WebBrowserDialog dialog) {
        // Cleared first so that a result from an earlier dialog is never reused.
        lastDialogResult = null;
        if (dialog != null) {
            DialogAction action = dialog.showDialog(engine.getComponent());
            if (action != null) {
                lastDialogResult = new DialogResult(action, dialog);
            }
        }
    }

    /**
     * Drops only the listeners and the DOM handler; the engine, creators and ready state stay, and
     * DOM events arriving later are ignored by handleEvent in FrameLoadEvents.
     */
    public void dispose() {
        domEventHandler = null;
        browserListeners.clear();
    }
}
