/*
 * Part of the WebKit engine stand-in (WebKitHost): the HtmlUnit WebClient of a top-level view and
 * of the windows its pages open. The loads of their windows go through the engine's pipeline, a
 * page's dialogs, status and timers reach the view's events on the main message loop.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.teamdev.jxbrowser.webkit.webkit.WebKitHost.View;
import com.teamdev.jxdesktop.macosx.MainMessageLoop;

import java.io.IOException;

import org.htmlunit.AlertHandler;
import org.htmlunit.ConfirmHandler;
import org.htmlunit.Page;
import org.htmlunit.PromptHandler;
import org.htmlunit.StatusHandler;
import org.htmlunit.WebClient;
import org.htmlunit.WebClientOptions;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebWindow;
import org.htmlunit.javascript.background.BackgroundJavaScriptFactory;
import org.htmlunit.javascript.background.DefaultJavaScriptExecutor;
import org.htmlunit.javascript.background.JavaScriptExecutor;
import org.htmlunit.javascript.background.JavaScriptJob;
import org.htmlunit.javascript.background.JavaScriptJobManager;
import org.htmlunit.javascript.host.Window;
import org.htmlunit.util.UrlUtils;

/**
 * Routes a view's top-level loads through WebKitHost's policy and callbacks, its dialogs and
 * status text to the view, and its timer jobs onto the main loop. getPage and download set
 * fetchFor; loadWebResponse consumes it, fetching HTTP on a worker while the loop runs, and
 * loadWebResponseInto hands responses to WebKitHost.deliver.
 */
class ViewClient extends WebClient implements AlertHandler, ConfirmHandler, PromptHandler, StatusHandler {

    static {
        // the pages' timers run on the main message loop, so their callbacks come from there too
        BackgroundJavaScriptFactory.setFactory(new BackgroundJavaScriptFactory() {
            @Override
            public JavaScriptExecutor createJavaScriptExecutor(WebClient client) {
                return new DefaultJavaScriptExecutor(client) {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            final JavaScriptJobManager manager = getJobManagerWithEarliestJob();
                            final JavaScriptJob job = manager == null ? null : manager.getEarliestJob();
                            try {
                                if (job != null && job.getTargetExecutionTime() <= System.currentTimeMillis()) {
                                    // Unlike HtmlUnit's own executor, due jobs run on the main
                                    // message loop; this thread waits for each.
                                    MainMessageLoop.invokeAndWait(new Runnable() {
                                        public void run() {
                                            manager.runSingleJob(job);
                                        }
                                    });
                                } else {
                                    Thread.sleep(10);
                                }
                            } catch (InterruptedException e) {
                                return;
                            } catch (RuntimeException e) {
                                // the job has reported its error; an interrupt ends the loop
                            }
                        }
                    }
                };
            }
        });
    }

    /** The view whose load fetches next: its response comes while the loop runs on. */
    View fetchFor;

    ViewClient() {
        WebClientOptions options = getOptions();
        options.setThrowExceptionOnFailingStatusCode(false);
        options.setThrowExceptionOnScriptError(false);
        options.setPrintContentOnFailingStatusCode(false);
        options.setCssEnabled(false);
        setAlertHandler(this);
        setConfirmHandler(this);
        setPromptHandler(this);
        setStatusHandler(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <P extends Page> P getPage(WebWindow window, WebRequest request) throws IOException {
        View view = WebKitHost.viewOf(window, request);
        if (view == null || quiet(window, request)) {
            return super.getPage(window, request);
        }
        if (WebKitHost.begin(view, request)) {
            fetchFor = view;
            try {
                super.getPage(window, request);
            } catch (Cancelled e) {
                // stopped, or replaced by a newer load
            } catch (IOException e) {
                WebKitHost.fail(view, request.getUrl().toExternalForm(), e);
            } finally {
                fetchFor = null;
            }
        }
        // Unlike WebClient.getPage, a view navigation's failures go to WebKitHost.fail rather than
        // out, and the result is whatever the window holds, even the old page after a refused or
        // cancelled load.
        return (P)window.getEnclosedPage();
    }

    /**
     * A page's navigation (a link, a form, location): fetched now, loaded after the script.
     */
    @Override
    public void download(WebWindow requestingWindow, String target, WebRequest request, boolean checkHash,
                         String attachment, String description) {
        WebWindow window = openTargetWindow(requestingWindow, target, TARGET_SELF);
        View view = WebKitHost.viewOf(window, request);
        if (view != null && !quiet(window, request)) {
            if (!WebKitHost.begin(view, request)) {
                return;
            }
            fetchFor = view;
        }
        try {
            super.download(window, "", request, checkHash, attachment, description);
        } catch (RuntimeException e) {
            if (view == null || !(e.getCause() instanceof IOException)) {
                throw e;
            }
            if (!(e.getCause() instanceof Cancelled)) {
                WebKitHost.fail(view, request.getUrl().toExternalForm(), e.getCause());
            }
        } finally {
            fetchFor = null;
        }
    }

    /**
     * The response of a view's load over HTTP is fetched on a thread of its own while the loop
     * runs on, so that stopLoading and the other calls get through.
     */
    @Override
    public WebResponse loadWebResponse(final WebRequest request) throws IOException {
        View view = fetchFor;
        // Cleared at once, so only the first fetch after getPage or download runs on a worker.
        fetchFor = null;
        if (view == null || !request.getUrl().getProtocol().startsWith("http") || !MainMessageLoop.isMainThread()) {
            return super.loadWebResponse(request);
        }
        final Object[] result = new Object[1];
        Thread fetch = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = ViewClient.super.loadWebResponse(request);
                } catch (Throwable e) {
                    result[0] = e;
                }
            }
        }, "WebKit load");
        fetch.setDaemon(true);
        fetch.start();
        int generation = view.generation;
        while (fetch.isAlive() && view.generation == generation && !view.disposed) {
            MainMessageLoop.runPending(10);
        }
        // A stop or a newer begin bumps generation, so the worker's response is dropped with
        // Cancelled.
        if (view.generation != generation || view.disposed) {
            throw new Cancelled();
        }
        if (result[0] instanceof IOException) {
            throw (IOException)result[0];
        }
        if (result[0] instanceof RuntimeException) {
            throw (RuntimeException)result[0];
        }
        if (result[0] instanceof Error) {
            throw (Error)result[0];
        }
        return (WebResponse)result[0];
    }

    @Override
    public Page loadWebResponseInto(WebResponse response, WebWindow window, String attachment) throws IOException {
        View view = WebKitHost.viewOf(window, response.getWebRequest());
        return view == null ? super.loadWebResponseInto(response, window, attachment)
                : WebKitHost.deliver(view, response, attachment);
    }

    Page loadIntoWindow(WebResponse response, WebWindow window) throws IOException {
        return super.loadWebResponseInto(response, window, null);
    }

    @Override
    public void initialize(WebWindow window, Page page) {
        super.initialize(window, page);
        View view = WebKitHost.views.get(window);
        if (view != null && window.getScriptableObject() instanceof Window) {
            WebKitHost.initialize(view, (Window)window.getScriptableObject());
        }
    }

    public void handleAlert(Page page, String message) {
        View view = WebKitHost.viewOf(page);
        if (view != null) {
            WebKitHost.call(view, true, "runJavaScriptAlertPanelWithMessage", view.handle, message);
            WebKitHost.await(view, WebKitHost.DIALOG_WAIT);
        }
    }

    public boolean handleConfirm(Page page, String message) {
        View view = WebKitHost.viewOf(page);
        if (view == null) {
            return false;
        }
        WebKitHost.call(view, true, "runJavaScriptConfirmPanelWithMessage", view.handle, message);
        WebKitHost.await(view, WebKitHost.DIALOG_WAIT);
        return WebKitHost.bool(WebKitHost.call(view, true, "confirmPanelResult"), false);
    }

    public String handlePrompt(Page page, String message, String defaultValue) {
        View view = WebKitHost.viewOf(page);
        if (view == null) {
            return null;
        }
        WebKitHost.call(view, true, "runJavaScriptTextInputPanelWithPrompt", view.handle, message, defaultValue);
        WebKitHost.await(view, WebKitHost.DIALOG_WAIT);
        return (String)WebKitHost.call(view, true, "textInputPanelResult");
    }

    public void statusMessageChanged(Page page, String message) {
        View view = WebKitHost.viewOf(page);
        if (view != null) {
            WebKitHost.call(view, true, "setStatusText", view.handle, message);
        }
    }

    /**
     * Whether the load is no navigation for WebKit: a javascript: URL or a move within the page.
     */
    private static boolean quiet(WebWindow window, WebRequest request) {
        String ref = request.getUrl().getRef();
        Page page = window.getEnclosedPage();
        // Example: with page a.html#x, a request for a.html#y is quiet; a request for a.html#x is
        // not.
        return "javascript".equals(request.getUrl().getProtocol()) || page != null && ref != null
                && UrlUtils.sameFile(request.getUrl(), page.getUrl()) && !ref.equals(page.getUrl().getRef());
    }

    /**
     * A load given up: stopped, or replaced by a newer one.
     */
    static final class Cancelled extends IOException {
    }
}
