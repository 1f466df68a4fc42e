/*
 * Gives each test a fresh loopback HTTP server and a browser, plus the helpers that drive and wait
 * on them. Tests fill pages and headers before navigating. The server's handler reads those maps
 * on its pool threads and appends to requests and userAgents, so all four are concurrent
 * collections. load navigates and then polls through waitFor until the browser reports the URL and
 * is ready; waitFor polls every 20 ms for up to 15 seconds. startServer runs before each test, and
 * stopServer runs after it, disposing any browser that createBrowser left in the field.
 */
package com.teamdev.jxbrowser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.webkit.Safari;
import com.teamdev.jxbrowser.webkit.event.BrowserAdapter;
import com.teamdev.jxbrowser.webkit.event.BrowserEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A browser from BrowserFactory and a local HTTP server whose pages the tests set, with the
 * requests it received. A path that starts with /slow is answered after a second.
 */
public abstract class BrowserTestSupport {

    protected HttpServer server;
    protected Browser browser;
    /**
     * Maps a request path to its body; a path with no entry is answered 404 with no body.
     */
    protected final Map<String, String> pages = new ConcurrentHashMap<String, String>();
    /**
     * Each key is the path, one space, then the header name, e.g. "/f Content-Disposition"; the
     * handler sets that header only on responses for exactly that path.
     */
    protected final Map<String, String> headers = new ConcurrentHashMap<String, String>();
    /** "METHOD path body" of each request, in order. */
    protected final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Holds one User-Agent per request, in arrival order; String.valueOf turns a missing header
     * into the text null.
     */
    protected final List<String> userAgents = new CopyOnWriteArrayList<String>();

    @BeforeEach
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool means a /slow request sleeping for a second does not hold back other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                String path = exchange.getRequestURI().getPath();
                // The request is recorded before the sleep below, so waitForRequests can see a
                // /slow request while its response is still pending. Missing headers appear as
                // null, so a plain GET of /a records "GET /a  null null", with two spaces around
                // the empty body.
                requests.add(exchange.getRequestMethod() + " " + path + " " + body + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                        + exchange.getRequestHeaders().getFirst("Content-Length"));
                userAgents.add(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
                // This is a prefix match, so any path beginning with /slow is delayed; an
                // interrupt returns without writing a response.
                if (path.startsWith("/slow")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                String page = pages.get(path);
                byte[] bytes = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
                // Only paths ending in .js are served as script; every other path is served as
                // UTF-8 HTML.
                String type = path.endsWith(".js") ? "text/javascript" : "text/html; charset=utf-8";
                exchange.getResponseHeaders().set("Content-Type", type);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey().startsWith(path + " ")) {
                        exchange.getResponseHeaders().set(header.getKey().substring(path.length() + 1),
                                header.getValue());
                    }
                }
                // A length of -1 tells HttpServer there is no body. An empty page stored as "" is
                // sent as 200 with no content, and a path missing from pages is sent as 404.
                exchange.sendResponseHeaders(page == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                // Closing the body stream completes the exchange.
                out.close();
            }
        });
        server.start();
    }

    @AfterEach
    public void stopServer() {
        // Tests that never create a browser leave it null, and a browser already disposed is
        // skipped.
        if (browser != null && !browser.isDisposed()) {
            browser.dispose();
        }
        server.stop(0);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected Browser createBrowser() {
        browser = BrowserFactory.createBrowser(BrowserType.Safari);
        return browser;
    }

    protected Safari safari() {
        // Reaches the engine object behind the browser, which offers the Safari-specific calls the
        // tests use; it is only valid after createBrowser.
        return (Safari)((AbstractBrowser<?>)browser).getPeer();
    }

    /**
     * Navigates and waits until the load is complete and the engine is ready.
     */
    protected void load(String path) {
        browser.navigate(url(path));
        waitLoaded(url(path));
    }

    /**
     * Waits until the page at the URL has loaded and the engine is ready again.
     */
    protected void waitLoaded(final String url) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed, because the location can change before the load has
                // finished.
                return url.equals(browser.getCurrentLocation()) && browser.isReady();
            }
        });
    }

    /**
     * When 15 seconds pass, assertTrue throws its own assertion error, which passes straight
     * through because it is not an Exception; exceptions thrown by the condition are wrapped in
     * AssertionError.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue(System.currentTimeMillis() < end, "timed out");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Records each BrowserListener event as "name value".
     */
    protected static class RecordingListener extends BrowserAdapter {
        public final List<String> events = new CopyOnWriteArrayList<String>();

        public void onTitleChange(BrowserEvent event) {
            events.add("title " + event.getTitle());
        }

        public void onDownloadBegin(BrowserEvent event) {
            events.add("begin");
        }

        public void onDownloadComplete(BrowserEvent event) {
            // Only the number of the status code is kept, so a successful load records "complete
            // 200".
            events.add("complete " + event.getStatusCode().getCode());
        }

        public void onStatusChange(BrowserEvent event) {
            events.add("status " + event.getStatusText());
        }

        public void onNavigationErrorOccurred(BrowserEvent event) {
            events.add("error " + event.getStatusCode().getCode() + " " + event.getStatusCode().getDescription());
        }

        public void onProgressChanged(long progress) {
            events.add("progress " + progress);
        }
    }
}
