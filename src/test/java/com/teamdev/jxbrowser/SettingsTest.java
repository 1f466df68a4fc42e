/*
 * Checks browser configuration end to end, through what the local server sees and what the page
 * renders: feature switches, default font, zoom limits, user agent, cache clearing, downloads and
 * the policy delegate. fetched counts GET requests per path in the shared request log. calls
 * collects handler and delegate callbacks, which arrive on other threads and are awaited with
 * waitCalled.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.safari.DownloadTransaction;
import com.teamdev.jxbrowser.webkit.WebPolicyDelegate;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class SettingsTest extends BrowserTestSupport {

    /**
     * The page has one image and one external script, so the request log shows whether images were
     * fetched and the body class shows whether scripts ran.
     */
    private static final String PAGE = "<html><body><img src=\"/i.png\"><script src=\"/s.js\"></script></body></html>";
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    private int fetched(String path) {
        int count = 0;
        for (String request : requests) {
            // Recorded paths carry no query string, so /p?2 counts as /p; the trailing space stops
            // a path from matching a longer one that starts the same way.
            count += request.startsWith("GET " + path + " ") ? 1 : 0;
        }
        return count;
    }

    private void waitCalled(final String call) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains(call);
            }
        });
    }

    @Test
    public void featuresSwitchScriptsImagesAndPlugins() {
        pages.put("/p", PAGE);
        pages.put("/s.js", "document.body.className = 'ran';");
        Configurable configurable = createBrowser().getConfigurable();
        Map<Feature, Boolean> features = new EnumMap<Feature, Boolean>(Feature.class);
        // Every feature is disabled and recorded as false in the map, which getFeatures must then
        // return unchanged.
        for (Feature feature : Feature.values()) {
            configurable.disableFeature(feature);
            features.put(feature, false);
        }
        assertEquals(features, configurable.getFeatures());
        load("/p");
        assertFalse(browser.getContent().contains("ran"));
        assertEquals(0, fetched("/i.png"));
        for (Feature feature : Feature.values()) {
            features.put(feature, true);
        }
        configurable.setFeatures(features);
        assertEquals(features, configurable.getFeatures());
        // The query makes this URL differ from the page already shown, so waitLoaded cannot be
        // satisfied by the earlier load. With scripts enabled, the script sets the body class to
        // ran.
        load("/p?2");
        assertTrue(browser.getContent().contains("ran"));
        assertEquals(1, fetched("/i.png"));
    }

    /** The lowest row of the browser's snapshot that is not all white. */
    private int lowestInk() {
        BufferedImage image = (BufferedImage)browser.toImage(false);
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Any pixel other than opaque white counts as ink. Scanning from the bottom
                // returns the first such row, or -1 when the whole image is white.
                if (image.getRGB(x, y) != 0xFFFFFFFF) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    public void defaultFontAndZoom() {
        pages.put("/p", "<html><body>Hello</body></html>");
        final Configurable configurable = createBrowser().getConfigurable();
        // A fixed size keeps the snapshots before and after the font change comparable.
        browser.getComponent().setSize(300, 200);
        load("/p");
        int ink = lowestInk();
        configurable.setDefaultFont(new Font("Serif", Font.PLAIN, 40));
        // A 40-point default font makes the text taller, so its lowest inked row must move down.
        assertTrue(lowestInk() > ink);
        assertThrows(IllegalArgumentException.class, new Executable() {
            public void execute() {
                // A zoom of 5 is expected to be rejected as a bad argument, while 100 gets past
                // the argument check and fails as unsupported.
                configurable.setZoomValue(5);
            }
        });
        assertThrows(UnsupportedOperationException.class, new Executable() {
            public void execute() {
                configurable.setZoomValue(100);
            }
        });
    }

    @Test
    public void userAgentReachesTheServer() {
        // An empty page is served as 200 with no body, which is enough for the request to reach
        // the handler.
        pages.put("/p", "");
        createBrowser().setUserAgent("Agent/1");
        load("/p");
        assertEquals("Agent/1", userAgents.get(0));
    }

    @Test
    public void removeAllCacheFetchesAScriptAgain() {
        pages.put("/p", PAGE);
        pages.put("/s.js", "");
        // Only /s.js gets a one-hour max-age, so the second load is expected to reuse the cached
        // script instead of fetching it again.
        headers.put("/s.js Cache-Control", "max-age=3600");
        createBrowser();
        load("/p");
        load("/p?2");
        assertEquals(1, fetched("/s.js"));
        safari().removeAllCache();
        load("/p?3");
        assertEquals(2, fetched("/s.js"));
    }

    private File download(final boolean allow) throws Exception {
        pages.put("/f", "data");
        // The attachment header turns the response into a download with the suggested name f.txt.
        headers.put("/f Content-Disposition", "attachment; filename=f.txt");
        final File file = new File(Files.createTempDirectory("dl").toFile(), "got.txt");
        createBrowser().setDownloadHandler(new DownloadHandler() {
            public boolean allowDownloadTransaction(DownloadTransaction transaction) {
                calls.add("allow " + transaction.getSuggestedFileName());
                // The handler chooses the target path, and the finished callback is expected to
                // report this same path.
                transaction.setFileName(file.getPath());
                return allow;
            }

            public void downloadFinished(DownloadTransaction transaction) {
                calls.add("finished " + transaction.getFileName());
            }
        });
        browser.navigate(url("/f"));
        // A refused download never reports finished, so in that case the test waits only for the
        // allow call.
        waitCalled(allow ? "finished " + file.getPath() : "allow f.txt");
        return file;
    }

    @Test
    public void allowedDownloadIsWrittenWhereTheHandlerSays() throws Exception {
        assertEquals("data", new String(Files.readAllBytes(download(true).toPath())));
    }

    @Test
    public void refusedDownloadWritesNothing() throws Exception {
        File file = download(false);
        // The short pause gives a wrongly continued download time to write, and only the allow
        // call may be recorded.
        Thread.sleep(300);
        assertFalse(file.exists());
        assertEquals(1, calls.size());
    }

    @Test
    public void policyDelegateRefusesNavigationAndMimeType() throws Exception {
        pages.put("/a", "a");
        pages.put("/n", "n");
        pages.put("/m", "m");
        createBrowser();
        load("/a");
        // The delegate is set after the first load, so only the two later navigations reach it.
        safari().setWebPolicyDelegate(new WebPolicyDelegate() {
            public boolean allowNavigation(String url) {
                calls.add("navigation " + url);
                // Navigation to /n is refused before any request is made, which fetched confirms.
                // /m passes the navigation check, but its text/html response is then refused by
                // type.
                return !url.endsWith("/n");
            }

            public boolean allowMimeType(String mimeType, String url) {
                calls.add(mimeType + " " + url);
                return !url.endsWith("/m");
            }
        });
        browser.navigate(url("/n"));
        waitCalled("navigation " + url("/n"));
        browser.navigate(url("/m"));
        waitCalled("text/html " + url("/m"));
        Thread.sleep(300);
        // Both refusals leave the page from /a in place.
        assertEquals(url("/a"), browser.getCurrentLocation());
        assertEquals("a", browser.executeScript("document.body.textContent"));
        assertEquals(0, fetched("/n"));
    }
}
