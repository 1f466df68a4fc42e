/*
 * Tests navigation, POST, setContent, history, stop and failed loads against the local server,
 * checking both listener events and the browser's own state. Some tests control timing, either
 * with the server's delay for /slow or by blocking a listener callback on latches, and then sample
 * the state after a short sleep.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.webkit.event.BrowserAdapter;
import com.teamdev.jxbrowser.webkit.event.BrowserEvent;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class LoadingTest extends BrowserTestSupport {

    /**
     * The link's relative href c means a page based at /b/ resolves the click to /b/c.
     */
    static final String PAGE = "<html><head><title>T</title></head><body><a id='l' href='c'>Hello world</a></body></html>";

    private RecordingListener listen() {
        createBrowser();
        RecordingListener listener = new RecordingListener();
        safari().addBrowserListener(listener);
        return listener;
    }

    /**
     * Waits for the events and for the browser's state, which a listener of its own keeps.
     */
    private void waitEvents(final RecordingListener listener, final String state, final String... events) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The state is the title and status message joined by one space, with a null value
                // shown as null; after a plain load it is "T null". containsAll ignores event
                // order and any extra events.
                return listener.events.containsAll(Arrays.asList(events))
                        && state.equals(browser.getTitle() + " " + browser.getStatusMessage());
            }
        });
    }

    private void waitForRequests(final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requests.size() == count;
            }
        });
    }

    @Test
    public void navigate() {
        pages.put("/a", PAGE);
        RecordingListener listener = listen();
        try {
            // Null arguments must fail at once with NullPointerException, before anything loads.
            browser.navigate(null, null);
            fail();
        } catch (NullPointerException e) {
        }
        load("/a");
        waitEvents(listener, "T null", "begin", "title T", "progress 100", "complete 200");
        assertTrue(browser.isNavigationFinished());
    }

    @Test
    public void navigatePost() {
        pages.put("/a", PAGE);
        createBrowser();
        // A non-null second argument sends a POST with a form-encoded body; 7 is the byte length
        // of a=1&b=2.
        browser.navigate(url("/a"), "a=1&b=2");
        waitLoaded(url("/a"));
        // An empty post string is expected to fall back to a plain GET, recorded with an empty
        // body and null headers.
        browser.navigate(url("/a"), "");
        waitForRequests(2);
        assertEquals(Arrays.asList("POST /a a=1&b=2 application/x-www-form-urlencoded 7", "GET /a  null null"),
                requests);
    }

    @Test
    public void setContent() {
        pages.put("/b/c", PAGE);
        createBrowser();
        browser.setContent("<p>Plain <b>text</b></p>");
        // Content set without a base URL is shown at about:blank.
        waitLoaded("about:blank");
        assertTrue(browser.getContent().contains("<p>Plain <b>text</b></p>"));
        assertEquals("Plain text", safari().getTextContent().trim());
        // The base URL /b/ makes the relative link resolve to /b/c, which the click then loads.
        browser.setContent(PAGE, url("/b/"));
        waitLoaded(url("/b/"));
        browser.executeScript("document.getElementById('l').click()");
        waitLoaded(url("/b/c"));
    }

    @Test
    public void history() {
        pages.put("/a", PAGE);
        pages.put("/b", PAGE);
        createBrowser();
        load("/a");
        load("/b");
        assertTrue(browser.canGoBack() && !browser.canGoForward());
        browser.goBack();
        waitLoaded(url("/a"));
        assertTrue(!browser.canGoBack() && browser.canGoForward());
        browser.goForward();
        waitLoaded(url("/b"));
        // Earlier requests are skipped, so the check looks only at the request the refresh sends.
        int count = requests.size();
        browser.refresh();
        waitLoaded(url("/b"));
        assertEquals("GET /b", requests.get(count).substring(0, 6));
    }

    @Test
    public void stopKeepsThePageBefore() throws Exception {
        pages.put("/a", PAGE);
        pages.put("/slow", "<html><head><title>S</title></head></html>");
        createBrowser();
        load("/a");
        browser.navigate(url("/slow"));
        // Waiting for the second request ensures the /slow load is in flight before stop. The
        // server still answers after its one-second delay, and the 1.5-second sleep lets that late
        // answer arrive before the state is checked.
        waitForRequests(2);
        browser.stop();
        Thread.sleep(1500);
        assertEquals(url("/a") + " T", browser.getCurrentLocation() + " " + browser.getTitle());
    }

    @Test
    public void lateCompletionOfTheLoadBeforeLeavesTheNewLoadNotReady() throws Exception {
        pages.put("/a", PAGE);
        pages.put("/slow", PAGE);
        final CountDownLatch completing = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        createBrowser();
        // The listener blocks inside the completion callback for /a until release, so that
        // completion is delivered only after /slow has already been requested.
        safari().addBrowserListener(new BrowserAdapter() {
            public void onDownloadComplete(BrowserEvent event) {
                completing.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        browser.navigate(url("/a"));
        assertTrue(completing.await(5, TimeUnit.SECONDS));
        browser.navigate(url("/slow"));
        waitForRequests(2);
        release.countDown();
        Thread.sleep(300);
        // The late completion of /a must not mark the browser ready while the server is still
        // delaying /slow.
        assertFalse(browser.isReady());
        waitLoaded(url("/slow"));
    }

    @Test
    public void failedLoad() throws Exception {
        // Binding port 0 and closing the socket again yields a port with nothing listening, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        pages.put("/a", PAGE);
        RecordingListener listener = listen();
        browser.navigate("http://127.0.0.1:" + socket.getLocalPort() + "/");
        // The title and status both stay null after the error; the load that follows shows the
        // browser still works.
        waitEvents(listener, "null null", "error -1004 Could not connect to the server.");
        load("/a");
    }

    @Test
    public void status() {
        pages.put("/s", "<html><body><script>window.status = 'Busy';</script></body></html>");
        RecordingListener listener = listen();
        load("/s");
        // The page has no title, so the expected state is an empty title, a space, then Busy.
        waitEvents(listener, " Busy", "status Busy");
    }
}
