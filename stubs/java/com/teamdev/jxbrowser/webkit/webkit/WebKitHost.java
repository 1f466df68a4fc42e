/*
 * Stand-in for the WebKit engine behind the native library: the Java side of jxbrowser.c (the
 * static methods that take the SafariEngine first) and the engine, which hands loading, history,
 * DOM and JavaScript on to HtmlUnit. A top-level view has a WebClient of its own (ViewClient);
 * the windows that its pages open live in that client and are shown by views the own code makes.
 * The own code's FrameLoadEvents and UIEvents are called on the main message loop's thread, where
 * HtmlUnit's timers run too.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.NativeMemory;
import com.teamdev.jxbrowser.mac.cocoa.awt.MyCocoaComponent;
import com.teamdev.jxbrowser.webkit.JavaScriptJavaBridge;
import com.teamdev.jxbrowser.webkit.SafariEngine;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nserror.NSError;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.cocoa.nsurl.NSURL;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequest;
import com.teamdev.jxdesktop.macosx.MainMessageLoop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLException;

import org.htmlunit.History;
import org.htmlunit.HttpMethod;
import org.htmlunit.HttpWebConnection;
import org.htmlunit.Page;
import org.htmlunit.SgmlPage;
import org.htmlunit.TopLevelWindow;
import org.htmlunit.WebClientOptions;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.attachment.Attachment;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.ContextAction;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.javascript.host.Window;
import org.htmlunit.javascript.host.event.Event;
import org.htmlunit.javascript.host.event.EventTarget;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.StringUtils;
import org.htmlunit.util.UrlUtils;

public final class WebKitHost {

    /** How long a dialog or a focus request may keep the page waiting. */
    static final long DIALOG_WAIT = 60000;
    /** What the page's functions do (Fn.op); the first are the window's by these names. */
    static final String[] WINDOW_FUNCTIONS = {"moveTo", "resizeTo", "focus", "close"};
    static final int MOVE_TO = 0, RESIZE_TO = 1, FOCUS = 2, CLOSE = 3, CONTEXT_MENU = 4, LISTENER = 5, BRIDGE = 6;
    /** The failures before a response that have an NSURLErrorDomain code of their own. */
    private static final Class<?>[] FAILURES = {SSLException.class, UnknownHostException.class,
            ConnectException.class, InterruptedIOException.class};
    private static final long[] FAILURE_CODES = {-1202, -1003, -1004, -1001};
    private static final String[] FAILURE_TEXTS = {"The certificate for this server is invalid.",
            "A server with the specified hostname could not be found.", "Could not connect to the server.",
            "The request timed out."};

    /** The views by the HtmlUnit window they show; null for a page's window that got no view. */
    static final Map<WebWindow, View> views = new HashMap<WebWindow, View>();
    private static final Map<Long, Fn> listeners = new HashMap<Long, Fn>();
    private static long lastId;

    private WebKitHost() {
    }

    // SafariEngine's native methods

    public static long createWebView(Object engine) {
        View view = new View();
        view.handle = NativeMemory.put(view);
        view.frame = NativeMemory.put(view);
        view.preferences = NativeMemory.put(new WebPreferences.Values());
        view.client = new ViewClient();
        view.window = view.client.getCurrentWindow();
        views.put(view.window, view);
        // an empty document to start with, before the engine is known (so no callbacks), and
        // out of the history
        WebClientOptions options = view.client.getOptions();
        int historySize = options.getHistorySizeLimit();
        options.setHistorySizeLimit(0);
        loadHTML(view, "", null);
        options.setHistorySizeLimit(historySize);
        view.engine = engine;
        return view.handle;
    }

    /**
     * Closes the view's window, and its client unless other views (a page's windows) use it.
     */
    public static void disposeWebView(Object engine, long id) {
        View view = view(id);
        view.disposed = true;
        views.remove(view.window);
        ((TopLevelWindow)view.window).close(true);
        if (!clientInUse(view.client)) {
            view.client.close();
        }
        NativeMemory.free(view.handle);
        NativeMemory.free(view.frame);
    }

    public static void lockWebView(Object engine, long id) {
        View view = view(id);
        if (view != null) {
            view.locked = true;
        }
    }

    public static void unlockWebView(Object engine, long id) {
        View view = view(id);
        if (view != null) {
            view.locked = false;
        }
    }

    public static boolean back(Object engine, long id) {
        return go(view(id), -1);
    }

    public static boolean forward(Object engine, long id) {
        return go(view(id), 1);
    }

    /**
     * The markup of the document element.
     */
    public static String getHTML(Object engine, long id) {
        Page page = page(view(id));
        DomElement root = page instanceof SgmlPage ? ((SgmlPage)page).getDocumentElement() : null;
        if (root == null) {
            return "";
        }
        Object element = root.getScriptableObject();
        return element instanceof org.htmlunit.javascript.host.Element
                ? ((org.htmlunit.javascript.host.Element)element).getOuterHTML() : root.asXml();
    }

    /**
     * The script's value as JavaScript's String() gives it; "" for undefined and null.
     */
    public static String executeScript(Object engine, long id, String script) {
        View view = view(id);
        Page page = page(view);
        final Object result = page instanceof HtmlPage
                ? ((HtmlPage)page).executeJavaScript(script).getJavaScriptResult() : null;
        if (result == null || result instanceof Undefined) {
            return "";
        }
        return (String)((JavaScriptEngine)view.client.getJavaScriptEngine()).getContextFactory().call(
                new ContextAction<Object>() {
                    public Object run(Context context) {
                        return Context.toString(result);
                    }
                });
    }

    public static void repaint(Object engine, long id) {
        View view = view(id);
        view.text = text(page(view));
        MyCocoaComponent component = MyCocoaComponent.forView(id);
        if (component != null) {
            component.repaint();
        }
    }

    public static void requestFocus(Object engine, long id) {
        final MyCocoaComponent component = MyCocoaComponent.forView(id);
        if (component != null) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    component.requestFocusInWindow();
                }
            });
        }
    }

    /**
     * An NSData of the rendering as a PNG file, at the size of the view's component.
     */
    public static long getImage(Object engine, long id) throws IOException {
        View view = view(id);
        view.text = text(page(view));
        Dimension size = size(view);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(render(id, size.width, size.height), "png", png);
        return NativeMemory.put(png.toByteArray());
    }

    /**
     * Listens on the HtmlUnit node behind the pointer; the event reaches FrameLoadEvents.handleEvent.
     */
    public static long addDOMEventListener(Object engine, long webView, long nodePointer, String type,
                                           boolean useCapture) {
        EventTarget target = ((DomNode)NativeMemory.get(nodePointer)).getScriptableObject();
        Fn listener = new Fn(view(webView), LISTENER, ++lastId, target);
        target.addEventListener(type, listener, useCapture);
        listeners.put(listener.id, listener);
        return listener.id;
    }

    public static void removeDOMEventListener(Object engine, long webView, long nodePointer, long listenerId,
                                              String type, boolean useCapture) {
        Fn listener = listeners.remove(listenerId);
        DomNode node = (DomNode)NativeMemory.get(nodePointer);
        if (listener != null && node != null) {
            ((EventTarget)node.getScriptableObject()).removeEventListener(type, listener, useCapture);
        }
    }

    /**
     * Puts window.JavaScriptJavaBridge on the page, and on the view's later pages.
     */
    public static long registerJavaScriptJavaBridge(Object engine, long id) {
        View view = view(id);
        if (view.bridge == 0) {
            view.bridge = NativeMemory.put(member(engine, "javaScriptJavaBridge"));
        }
        if (view.window.getScriptableObject() instanceof Window) {
            installBridge(view, (Window)view.window.getScriptableObject());
        }
        return view.bridge;
    }

    public static void unregisterJavaScriptJavaBridge(Object engine, long id, long pointer) {
        View view = view(id);
        if (view.window.getScriptableObject() instanceof Window) {
            ((Window)view.window.getScriptableObject()).delete("JavaScriptJavaBridge");
        }
        NativeMemory.free(pointer);
        view.bridge = 0;
    }

    /**
     * The printer stand-in: writes the page's text to the file that the system property
     * "webkit.printer.file" names; without it the print is cancelled.
     */
    public static boolean print(Object engine, long id) {
        String file = System.getProperty("webkit.printer.file");
        try {
            if (file != null) {
                Files.write(Paths.get(file), text(page(view(id))).getBytes(StandardCharsets.UTF_8));
                return true;
            }
        } catch (IOException e) {
            // cancelled
        }
        return false;
    }

    public static void removeAllCachedResponses() {
        for (View view : views.values()) {
            if (view != null) {
                view.client.getCache().clear();
            }
        }
    }

    public static void runLoop(Object engine, double interval) {
        MainMessageLoop.runPending((long)(interval * 1000));
    }

    /**
     * The renderer stand-in: the view's text in black on white, in the preferences' standard font,
     * wrapped into lines.
     */
    public static BufferedImage render(long id, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        Object view = NativeMemory.get(id);
        if (view instanceof View) {
            WebPreferences.Values preferences = preferences((View)view);
            graphics.setFont(new Font(preferences.fontFamily, Font.PLAIN, preferences.fontSize));
            graphics.setColor(Color.BLACK);
            FontMetrics metrics = graphics.getFontMetrics();
            int y = 8 + metrics.getAscent();
            for (String paragraph : ((View)view).text.split("\n")) {
                // the mark "\n" ends the paragraph, drawing its last line
                StringBuilder line = new StringBuilder();
                for (String word : (paragraph.trim() + " \n").split(" +")) {
                    if ("\n".equals(word) || line.length() > 0 && metrics.stringWidth(line + " " + word) > width - 16) {
                        graphics.drawString(line.toString(), 8, y);
                        y += metrics.getHeight();
                        line.setLength(0);
                    }
                    line.append(line.length() > 0 ? " " : "").append("\n".equals(word) ? "" : word);
                }
            }
        }
        graphics.dispose();
        return image;
    }

    // loads: WebView and WebFrame

    static void load(View view, NSURLRequest request) {
        WebRequest webRequest;
        try {
            webRequest = new WebRequest(UrlUtils.toUrlUnsafe(request.url()),
                    HttpMethod.valueOf(request.method().toUpperCase()));
        } catch (MalformedURLException e) {
            fail(view, request.url(), e);
            return;
        }
        webRequest.setCharset(StandardCharsets.UTF_8);
        webRequest.setTimeout((int)(request.timeout() * 1000));
        for (Map.Entry<String, String> header : request.headers().entrySet()) {
            // the HTTP client counts the body itself
            if (!"Content-Length".equalsIgnoreCase(header.getKey())) {
                webRequest.setAdditionalHeader(header.getKey(), header.getValue());
            }
        }
        if (request.body() != null) {
            webRequest.setRequestBody(new String(request.body(), StandardCharsets.UTF_8));
        }
        try {
            view.client.getPage(view.window, webRequest);
        } catch (IOException e) {
            fail(view, request.url(), e);
        }
    }

    static void loadHTML(View view, String html, String baseURL) {
        URL url = UrlUtils.URL_ABOUT_BLANK;
        try {
            url = baseURL == null || baseURL.length() == 0 ? url : UrlUtils.toUrlUnsafe(baseURL);
        } catch (MalformedURLException e) {
            // about:blank then
        }
        view.html = htmlResponse(html, new WebRequest(url), 200, "OK");
        load(view, view.html);
    }

    /**
     * Loads the page again from the server; a loaded HTML string is loaded again as it is.
     */
    static void reload(View view) {
        Page page = page(view);
        if (page.getWebResponse() == view.html) {
            load(view, view.html);
            return;
        }
        try {
            view.client.getPage(view.window, page.getWebResponse().getWebRequest());
        } catch (IOException e) {
            fail(view, page.getUrl().toExternalForm(), e);
        }
        if (page(view) != page && view.window.getHistory().getIndex() > 0) {
            // the new page takes the old one's place in the history
            view.window.getHistory().removeCurrent();
        }
    }

    /**
     * Cancels the load that waits for its response (a response is loaded within one task).
     */
    static void stop(View view) {
        view.generation++;
    }

    static void setUserAgent(View view, String userAgent) {
        if (userAgent == null || userAgent.length() == 0) {
            view.client.removeRequestHeader("User-Agent");
        } else {
            view.client.addRequestHeader("User-Agent", userAgent);
        }
    }

    private static void load(View view, WebResponse response) {
        if (begin(view, response.getWebRequest())) {
            try {
                view.client.loadWebResponseInto(response, view.window);
                view.client.getJavaScriptEngine().registerWindowAndMaybeStartEventLoop(view.window);
            } catch (IOException e) {
                fail(view, response.getWebRequest().getUrl().toExternalForm(), e);
            }
        }
    }

    private static boolean go(View view, int delta) {
        History history = view.window.getHistory();
        int index = history.getIndex() + delta;
        if (index < 0 || index >= history.getLength()) {
            return false;
        }
        WebRequest request = new WebRequest(history.getUrl(index));
        if (!begin(view, request)) {
            return false;
        }
        int loads = view.loads;
        view.client.fetchFor = view;
        try {
            history.go(delta);
            if (view.loads == loads) {
                // the page came from the history's cache
                finish(view, page(view));
            }
        } catch (ViewClient.Cancelled e) {
            // stopped, or replaced by a newer load
        } catch (IOException e) {
            fail(view, request.getUrl().toExternalForm(), e);
        } finally {
            view.client.fetchFor = null;
        }
        return true;
    }

    // the load pipeline, which ViewClient runs for the top-level loads

    /**
     * Asks the policy and starts the provisional load; false when the navigation is refused.
     */
    static boolean begin(View view, WebRequest request) {
        if (!bool(call(view, false, "decidePolicyForNavigationAction", view.handle, request(request), 0L), true)) {
            return false;
        }
        view.generation++;
        WebPreferences.Values preferences = preferences(view);
        WebClientOptions options = view.client.getOptions();
        options.setJavaScriptEnabled(preferences.javaScript);
        options.setDownloadImages(preferences.images);
        URL url = request.getUrl();
        if ("https".equals(url.getProtocol())
                && NSURLRequest.allowsAnyHTTPSCertificate(url.getHost()) != options.isUseInsecureSSL()) {
            options.setUseInsecureSSL(!options.isUseInsecureSSL());
            // a fresh connection, without the SSL sessions of the old one
            view.client.setWebConnection(new HttpWebConnection(view.client));
        }
        call(view, false, "didStartProvisionalLoad", view.handle, view.frame);
        return true;
    }

    /**
     * Takes a top-level response: refused by the MIME policy it is ignored, an attachment or a
     * type that the view can't show is downloaded, a text or an image is shown in a page of its
     * own, and a page is loaded into the view's window.
     */
    static Page deliver(View view, WebResponse response, String attachment) throws IOException {
        view.loads++;
        String type = response.getContentType();
        String disposition = response.getResponseHeaderValue("Content-Disposition");
        WebRequest request = response.getWebRequest();
        if (!bool(call(view, false, "decidePolicyForMIMEType", type, request(request), 0L), true)) {
            return page(view);
        }
        if (attachment != null || disposition != null && disposition.trim().toLowerCase().startsWith("attachment")
                || !(type.length() == 0 || type.startsWith("text/") || type.startsWith("image/") || type.contains("xml"))) {
            download(view, response, attachment != null ? attachment : Attachment.getSuggestedFilename(disposition));
            return page(view);
        }
        if (!"text/html".equals(type) && !type.contains("xml")) {
            String url = StringUtils.escapeXmlAttributeValue(request.getUrl().toExternalForm());
            response = htmlResponse(type.startsWith("image/") ? "<img src=\"" + url + "\">"
                    : "<pre>" + StringUtils.escapeXmlChars(response.getContentAsString()) + "</pre>",
                    request, response.getStatusCode(), response.getStatusMessage());
        }
        Page page = view.client.loadIntoWindow(response, view.window);
        if (page(view) == page) {
            finish(view, page);
        }
        return page;
    }

    private static void finish(View view, Page page) {
        view.text = text(page);
        if (page instanceof HtmlPage) {
            call(view, false, "didReceiveTitle", view.handle, ((HtmlPage)page).getTitleText(), view.frame);
        }
        call(view, false, "didProgressChanged", view.handle, 1.0);
        WebResponse response = page.getWebResponse();
        call(view, false, "didFinishLoad", view.handle, view.frame, (long)response.getStatusCode(),
                response.getStatusMessage());
        MyCocoaComponent component = MyCocoaComponent.forView(view.handle);
        if (component != null) {
            component.repaint();
        }
    }

    private static void download(View view, WebResponse response, String name) {
        if (name == null || name.length() == 0) {
            String path = response.getWebRequest().getUrl().getPath();
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        name = name.length() == 0 ? "download" : name;
        long id = ++lastId;
        File defaultFile = new File(new File(System.getProperty("user.home"), "Downloads"), name);
        Object path = call(view, false, "decideDestinationWithSuggestedFilename", id, defaultFile.getPath(), name);
        if (path == null || "".equals(path)) {
            return;
        }
        call(view, false, "downloadDidBegin", id);
        try {
            File file = new File((String)path).getAbsoluteFile();
            file.getParentFile().mkdirs();
            InputStream content = response.getContentAsStream();
            try {
                Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                content.close();
            }
            call(view, false, "downloadDidFinish", id);
        } catch (IOException e) {
            call(view, false, "downloadDidFailWithError", id, error(-1, e.toString(), path.toString()));
        }
    }

    /**
     * Reports a load that failed before a response, as an NSURLErrorDomain error.
     */
    static void fail(View view, String url, Throwable failure) {
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            for (int i = 0; i < FAILURES.length; i++) {
                if (FAILURES[i].isInstance(cause)) {
                    call(view, false, "didFailProvisionalLoadWithError", error(FAILURE_CODES[i], FAILURE_TEXTS[i], url));
                    return;
                }
            }
        }
        call(view, false, "didFailProvisionalLoadWithError", error(-1, String.valueOf(failure.getMessage()), url));
    }

    private static NSError error(long code, String description, String url) {
        return NSError.create(code, "NSURLErrorDomain", description, url);
    }

    private static WebResponse htmlResponse(String html, WebRequest request, int status, String statusText) {
        List<NameValuePair> headers = Collections.singletonList(
                new NameValuePair("Content-Type", "text/html; charset=UTF-8"));
        return new WebResponse(new WebResponseData(html.getBytes(StandardCharsets.UTF_8), status, statusText, headers),
                request, 0);
    }

    // views, windows and callbacks

    static View view(long handle) {
        return (View)NativeMemory.get(handle);
    }

    private static Page page(View view) {
        return view.window.getEnclosedPage();
    }

    private static WebPreferences.Values preferences(View view) {
        return (WebPreferences.Values)NativeMemory.get(view.preferences);
    }

    private static String text(Page page) {
        DomElement root = page instanceof HtmlPage ? ((HtmlPage)page).getBody()
                : page instanceof SgmlPage ? ((SgmlPage)page).getDocumentElement() : null;
        return root == null ? "" : root.asNormalizedText();
    }

    private static boolean clientInUse(ViewClient client) {
        for (View view : views.values()) {
            if (view != null && view.client == client) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view of a top-level window. A window that a page opened gets one now: the own code
     * makes it, and it takes the window over from its own client.
     */
    static View viewOf(WebWindow window, WebRequest request) {
        if (views.containsKey(window)) {
            return views.get(window);
        }
        WebWindow opener = window instanceof TopLevelWindow ? ((TopLevelWindow)window).getOpener() : null;
        View parent = opener == null ? null : views.get(opener.getTopWindow());
        if (parent == null) {
            return null;
        }
        Object handle = call(parent, true, "createWebViewWithRequest", parent.handle, request(request));
        final View view = handle == null ? null : view((Long)handle);
        views.put(window, view);
        if (view != null) {
            views.remove(view.window);
            view.client.close();
            view.client = parent.client;
            view.window = window;
            // the event thread sets the new browser (its listeners) up before the page loads
            view.locked = true;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    view.locked = false;
                }
            });
            await(view, 5000);
            call(view, true, "webViewShow", view.handle);
        }
        return view;
    }

    static View viewOf(Page page) {
        return views.get(page.getEnclosingWindow().getTopWindow());
    }

    private static Dimension size(View view) {
        Component component = MyCocoaComponent.forView(view.handle);
        if (component == null || component.getWidth() == 0 || component.getHeight() == 0) {
            component = view.engine == null ? null : ((SafariEngine)view.engine).getComponent();
        }
        if (component == null || component.getWidth() == 0 || component.getHeight() == 0) {
            return new Dimension(800, 600);
        }
        return component.getSize();
    }

    /**
     * Waits while the (live) view is locked, running the loop's tasks meanwhile.
     */
    static void await(View view, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (view.locked && !view.disposed && System.currentTimeMillis() < end) {
            if (MainMessageLoop.isMainThread()) {
                MainMessageLoop.runPending(10);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static NSURLRequest request(WebRequest request) {
        NSURL url = NSURL.NSURL_URLWithString(request.getUrl().toExternalForm());
        NSURLRequest result = NSURLRequest.NSURLRequest_requestWithURL(url);
        url.release();
        return result;
    }

    static boolean bool(Object value, boolean otherwise) {
        return value instanceof Boolean ? (Boolean)value : otherwise;
    }

    /**
     * A private member of the engine: a getter's result or a field's value.
     */
    private static Object member(Object engine, String name) {
        try {
            if (name.startsWith("get")) {
                Method method = SafariEngine.class.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(engine);
            }
            Field field = SafariEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(engine);
        } catch (Exception e) {
            throw new IllegalStateException("No " + name + " in the engine.", e);
        }
    }

    /**
     * Calls the view's FrameLoadEvents (ui: UIEvents) method of that name on the loop thread; a
     * String for a long parameter goes as an NSString, an Id as its handle, both freed after the
     * call. Nothing is called (null) while the view is made or after it was disposed.
     */
    static Object call(final View view, final boolean ui, final String name, final Object... arguments) {
        if (!MainMessageLoop.isMainThread()) {
            final Object[] result = new Object[1];
            MainMessageLoop.invokeAndWait(new Runnable() {
                public void run() {
                    result[0] = call(view, ui, name, arguments);
                }
            });
            return result[0];
        }
        if (view.engine == null || view.disposed) {
            return null;
        }
        Object events = member(view.engine, ui ? "getUIEvents" : "getFrameLoadEvents");
        List<Long> handles = new ArrayList<Long>();
        try {
            for (Method method : events.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = arguments.clone();
                    for (int i = 0; i < values.length; i++) {
                        if (types[i] == long.class && (values[i] == null || values[i] instanceof String)) {
                            values[i] = values[i] == null ? 0L : new NSString((String)values[i]).getValue();
                            handles.add((Long)values[i]);
                        } else if (values[i] instanceof Id) {
                            values[i] = ((Id)values[i]).getValue();
                            handles.add((Long)values[i]);
                        }
                    }
                    return method.invoke(events, values);
                }
            }
            throw new IllegalStateException("No " + name + " in " + events.getClass());
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            for (Long handle : handles) {
                NativeMemory.free(handle);
            }
        }
    }

    // the page's side

    /**
     * Puts the stand-in's functions on a view's new window scope, before the page's scripts.
     */
    static void initialize(View view, Window window) {
        for (int op = 0; op < WINDOW_FUNCTIONS.length; op++) {
            window.defineProperty(WINDOW_FUNCTIONS[op], new Fn(view, op, 0, window), ScriptableObject.DONTENUM);
        }
        // on the document: the window's own listeners are cleared once the page is set
        window.getDocument().addEventListener("contextmenu", new Fn(view, CONTEXT_MENU, 0, window), false);
        if (view.bridge != 0) {
            installBridge(view, window);
        }
    }

    private static void installBridge(View view, Window window) {
        NativeObject bridge = new NativeObject();
        bridge.setParentScope(window);
        bridge.setPrototype(ScriptableObject.getObjectPrototype(window));
        bridge.defineProperty("callJavaFunction_withArguments_", new Fn(view, BRIDGE, 0, window),
                ScriptableObject.DONTENUM);
        window.defineProperty("JavaScriptJavaBridge", bridge, ScriptableObject.DONTENUM);
    }

    private static Object run(Fn function, Object[] arguments) {
        View view = function.view;
        switch (function.op) {
            case MOVE_TO:
            case RESIZE_TO:
                if (view.rectangle == null) {
                    view.rectangle = new Rectangle(size(view));
                }
                Rectangle rectangle = view.rectangle;
                int a = (int)JavaScriptEngine.toInteger(arguments, 0);
                int b = (int)JavaScriptEngine.toInteger(arguments, 1);
                if (function.op == MOVE_TO) {
                    rectangle.setLocation(a, b);
                } else {
                    rectangle.setSize(a, b);
                }
                call(view, true, "setFrame", view.handle, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                break;
            case FOCUS:
                call(view, true, "makeFirstResponder", view.handle);
                await(view, DIALOG_WAIT);
                break;
            case CLOSE:
                call(view, true, "webViewClose", view.handle);
                break;
            case CONTEXT_MENU:
                if (!bool(call(view, true, "contextMenuItemsForElement", view.handle), true)) {
                    ((Event)arguments[0]).preventDefault();
                }
                break;
            case LISTENER:
                call(view, false, "handleEvent", NativeMemory.put(arguments[0]), function.id);
                break;
            default:
                return callJava(view, arguments);
        }
        return Undefined.instance;
    }

    /**
     * JavaScriptJavaBridge.callJavaFunction_withArguments_(name, arguments): numbers go to Java
     * as Double, strings as String, booleans as Boolean, null and undefined as null; a result
     * other than those comes back as its toString().
     */
    private static Object callJava(View view, Object[] arguments) {
        Scriptable list = arguments.length > 1 && arguments[1] instanceof Scriptable ? (Scriptable)arguments[1] : null;
        Object[] values = new Object[list == null ? 0 : (int)Context.toNumber(ScriptableObject.getProperty(list, "length"))];
        for (int i = 0; i < values.length; i++) {
            Object value = ScriptableObject.getProperty(list, i);
            values[i] = value instanceof Number ? (Object)((Number)value).doubleValue()
                    : value instanceof Boolean ? value
                    : value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND ? null
                    : Context.toString(value);
        }
        Object result = ((JavaScriptJavaBridge)NativeMemory.get(view.bridge)).callJavaFunction_withArguments_(
                Context.toString(arguments.length > 0 ? arguments[0] : null), values);
        return result == null || result instanceof String || result instanceof Number || result instanceof Boolean
                ? result : result.toString();
    }

    /**
     * A view: its handle, its main frame's handle (of this record too), its preferences' handle
     * and the HtmlUnit window that it shows.
     */
    static final class View {
        long handle;
        long frame;
        volatile long preferences;
        /** The SafariEngine, once it is made; before, nothing is called back. */
        volatile Object engine;
        ViewClient client;
        WebWindow window;
        volatile boolean locked;
        volatile boolean disposed;
        /** The text that the renderer draws. */
        volatile String text = "";
        /** Counts the loads begun and the stops, so that a waiting load knows it is out of date. */
        int generation;
        /** Counts the responses delivered. */
        int loads;
        long bridge;
        Rectangle rectangle;
        /** The HTML string loaded last, which a reload loads again. */
        WebResponse html;
    }

    /**
     * A function that the stand-in puts on a page.
     */
    private static final class Fn extends BaseFunction {
        final View view;
        final int op;
        final long id;

        Fn(View view, int op, long id, Scriptable scope) {
            super(ScriptableObject.getTopLevelScope(scope), ScriptableObject.getFunctionPrototype(scope));
            this.view = view;
            this.op = op;
            this.id = id;
        }

        @Override
        public Object call(Context context, Scriptable scope, Scriptable thisObject, Object[] arguments) {
            return run(this, arguments);
        }
    }
}
