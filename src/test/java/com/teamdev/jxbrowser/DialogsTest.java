/*
 * Checks how page dialogs and untrusted HTTPS certificates are routed to the prompt service, the
 * security handler and the engine's dialog creator. A page runs alert, confirm and prompt and
 * hands its answers back through executeScript, while the service records each request in asked.
 * For certificates, a second HTTPS server with a freshly generated key is started per test. Its
 * hits count shows whether the page was actually fetched, and the test waits for the recorded
 * navigation error before judging. reset clears the shared prompt service after each test.
 */
package com.teamdev.jxbrowser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptDialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.security.HttpSecurityAction;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import com.teamdev.jxbrowser.security.SecurityProblem;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.DialogCreator;
import com.teamdev.jxbrowser.webkit.WebBrowserDialog;
import com.teamdev.jxbrowser.webkit.WebBrowserInputDialog;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class DialogsTest extends BrowserTestSupport {

    /**
     * Built once for the class from a generated key store and shared by every HTTPS server the
     * tests start.
     */
    private static SSLContext ssl;
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private HttpsServer https;
    /**
     * Set by startHttps; the certificate prompt checks that its message contains this URL.
     */
    private String httpsUrl;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile; it
     * counts the responses served.
     */
    private volatile int hits;

    @BeforeAll
    public static void makeCertificate() throws Exception {
        File store = new File(Files.createTempDirectory("cert").toFile(), "k.p12");
        char[] password = "secret".toCharArray();
        // Runs the JDK's own keytool to generate an RSA key pair with subject CN=localhost;
        // waitFor blocks until keytool exits, before the store is opened.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                store.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost")
                .inheritIO().start().waitFor();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(store, password), password);
        ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; a server only needs the
        // key side.
        ssl.init(keys.getKeyManagers(), null, null);
    }

    @AfterEach
    public void reset() {
        // The prompt service is held by the shared BrowserServices instance, so a test's service
        // would otherwise stay set for later tests.
        BrowserServices.getInstance().setPromptService(null);
        if (https != null) {
            https.stop(0);
        }
    }

    /**
     * With a null status no service is installed, so the page gets the built-in answers. The
     * script stores confirm's result and prompt's result, joined by a space, in r; with the
     * service answering OK this gives "true typed".
     */
    private String dialogs(CloseStatus status) {
        if (status != null) {
            BrowserServices.getInstance().setPromptService(service(status));
        }
        pages.put("/d", "<html><body><script>alert('A'); r = confirm('C') + ' ' + prompt('P', 'def');</script></body></html>");
        createBrowser();
        load("/d");
        return browser.executeScript("r");
    }

    private PromptService service(final CloseStatus status) {
        return new PromptService() {
            public void alertRequested(DialogParams params) {
                asked.add("alert " + params.getMessage());
            }

            public CloseStatus confirmationRequested(DialogParams params) {
                asked.add("confirm " + params.getMessage());
                return status;
            }

            public CloseStatus promptRequested(PromptDialogParams params) {
                asked.add("prompt " + params.getMessage() + " " + params.getValue());
                // The tests expect this value back in the page when the status is OK, and null
                // when it is CANCEL.
                params.setValue("typed");
                return status;
            }

            public CloseStatus badCertificateRequested(DialogParams params) {
                // Only whether the message names the HTTPS URL is recorded, which keeps the entry
                // independent of the port.
                asked.add("certificate " + params.getMessage().contains(httpsUrl));
                return status;
            }
        };
    }

    @Test
    public void dialogsReachTheServiceAndAnswerThePage() {
        assertEquals("true typed", dialogs(CloseStatus.OK));
        assertEquals(Arrays.asList("alert A", "confirm C", "prompt P def"), asked);
    }

    @Test
    public void cancelledDialogsAnswerFalseAndNull() {
        assertEquals("false null", dialogs(CloseStatus.CANCEL));
    }

    @Test
    public void withoutServiceDialogsAnswerOk() {
        // Without a service, confirm is expected to answer true and prompt to return its default
        // text.
        assertEquals("true def", dialogs(null));
    }

    private void startHttps() throws Exception {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                hits++;
                byte[] page = "secure".getBytes();
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        https.start();
        // The path /s is arbitrary, because the handler answers every path.
        httpsUrl = "https://127.0.0.1:" + https.getAddress().getPort() + "/s";
    }

    /**
     * Runs one untrusted-certificate navigation with the given handler action and service answer.
     * It then checks the server was hit once when loads is true, and never otherwise.
     */
    private void certificate(final HttpSecurityAction action, CloseStatus status, boolean loads) throws Exception {
        startHttps();
        BrowserServices.getInstance().setPromptService(service(status));
        createBrowser();
        final RecordingListener listener = new RecordingListener();
        safari().addBrowserListener(listener);
        browser.setHttpSecurityHandler(new HttpSecurityHandler() {
            public HttpSecurityAction onSecurityProblem(Set<SecurityProblem> problems) {
                asked.add("handler " + problems);
                return action;
            }
        });
        browser.navigate(httpsUrl);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listener.events.toString().contains("error -1202")
                        && asked.size() == (action == HttpSecurityAction.DEFAULT ? 2 : 1);
            }
        });
        if (loads) {
            waitLoaded(httpsUrl);
        } else {
            // A refused load gives nothing to wait for, so a fixed pause leaves time for any
            // request to reach the server before hits is checked.
            Thread.sleep(500);
        }
        assertEquals(loads ? 1 : 0, hits);
    }

    @Test
    public void continueLoadsAnUntrustedSite() throws Exception {
        certificate(HttpSecurityAction.CONTINUE, CloseStatus.CANCEL, true);
        assertEquals(Arrays.asList("handler [NOT_TRUSTED_CERTIFICATE]"), asked);
    }

    @Test
    public void defaultAsksTheServiceAndLoadsOnOk() throws Exception {
        certificate(HttpSecurityAction.DEFAULT, CloseStatus.OK, true);
        assertEquals(Arrays.asList("handler [NOT_TRUSTED_CERTIFICATE]", "certificate true"), asked);
    }

    @Test
    public void defaultLoadsNothingOnCancel() throws Exception {
        certificate(HttpSecurityAction.DEFAULT, CloseStatus.CANCEL, false);
    }

    @Test
    public void cancelLoadsNothing() throws Exception {
        certificate(HttpSecurityAction.CANCEL, CloseStatus.OK, false);
        assertEquals(Arrays.asList("handler [NOT_TRUSTED_CERTIFICATE]"), asked);
    }

    /**
     * A dialog that shows nothing and just returns the fixed action, so the test needs no window.
     */
    private static WebBrowserDialog closedWith(final DialogAction action) {
        return new WebBrowserDialog() {
            public DialogAction showDialog(Component parent) {
                return action;
            }
        };
    }

    @Test
    public void certificateDialogDismissedAfterAnAcceptedOneLoadsNothing() throws Exception {
        startHttps();
        createBrowser();
        safari().setDialogCreator(new DialogCreator() {
            public WebBrowserDialog createAlert(String message) {
                return null;
            }

            public WebBrowserDialog createConfirmation(String message) {
                return null;
            }

            public WebBrowserInputDialog createPrompt(String message, String defaultValue) {
                return null;
            }

            public WebBrowserDialog createCertificate(String url) {
                asked.add(url);
                // The first certificate prompt is answered OK and the second with a null action.
                return closedWith(asked.size() == 1 ? DialogAction.OK : null);
            }
        });
        browser.navigate(httpsUrl);
        waitLoaded(httpsUrl);
        // Swapping the host for localhost reaches the same server under a different URL. The test
        // expects this to raise a second certificate prompt, whose null action must leave hits at
        // one.
        browser.navigate(httpsUrl.replace("127.0.0.1", "localhost"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return asked.size() == 2;
            }
        });
        Thread.sleep(500);
        assertEquals(1, hits);
    }
}
