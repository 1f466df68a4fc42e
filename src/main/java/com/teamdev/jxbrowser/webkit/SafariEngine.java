/*
 * Drives a native WebKit view from Java, sending nearly every call to the Cocoa main message loop:
 * invokeAndWait when a result or completion is needed, invokeLater for repaint, focus, run-loop
 * ticks and GET navigation. The native view is created in the constructor and its pointer is kept
 * in webView. Every later call reaches the view through getNSView, and dispose clears webView,
 * which is how isDisposed tells the engine is gone. DOM listeners registered through
 * addEventListener get a native id, and MyDOMEventHandler maps incoming native events back to the
 * Java listener by that id. Screenshots come from an NSData image that is decoded with
 * NSBitmapImageRep and copied into a BufferedImage.
 */
package com.teamdev.jxbrowser.webkit;

import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Library;
import com.jniwrapper.LibraryLoader;
import com.jniwrapper.MemoryBuffer;
import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsbitmapimagerep.NSBitmapImageRep;
import com.teamdev.jxbrowser.webkit.cocoa.nsdata.NSData;
import com.teamdev.jxbrowser.webkit.cocoa.nsdata.NSMutableData;
import com.teamdev.jxbrowser.webkit.cocoa.nsdate.NSTimeInterval;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSStringEncoding;
import com.teamdev.jxbrowser.webkit.cocoa.nsurl.NSURL;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSMutableURLRequest;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequest;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequestCachePolicy;
import com.teamdev.jxbrowser.webkit.event.BrowserListener;
import com.teamdev.jxbrowser.webkit.events.DOMEventHandler;
import com.teamdev.jxbrowser.webkit.events.FrameLoadEvents;
import com.teamdev.jxbrowser.webkit.events.UIEvents;
import com.teamdev.jxbrowser.webkit.webkit.DOMDocument;
import com.teamdev.jxbrowser.webkit.webkit.DOMEvent;
import com.teamdev.jxbrowser.webkit.webkit.DOMFactory;
import com.teamdev.jxbrowser.webkit.webkit.DOMHTMLDocument;
import com.teamdev.jxbrowser.webkit.webkit.DOMNode;
import com.teamdev.jxbrowser.webkit.webkit.WebFrame;
import com.teamdev.jxbrowser.webkit.webkit.WebPreferences;
import com.teamdev.jxbrowser.webkit.webkit.WebView;
import com.teamdev.jxdesktop.macosx.MainMessageLoop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLDocument;

/**
 * BrowserEngine backed by WebKit. It owns one native view for its whole life, from construction
 * until dispose.
 */
public class SafariEngine implements BrowserEngine {
    /**
     * Wrapper around the native view pointer. It is null only after dispose, and isDisposed relies
     * on that.
     */
    private WebView webView;
    private Properties properties;
    private SafariEvents events;
    private WebBrowserWindow browserWindow;
    private Component component;
    private Component parentComponent;
    private DOMFactory domFactory;
    private JavaScriptJavaBridge javaScriptJavaBridge;
    /**
     * Native bridge handle. It stays 0 until getJavaScriptJavaBridge has registered the bridge,
     * and dispose checks for 0 before unregistering.
     */
    private long javaScriptJavaBridgePointer;
    /**
     * Maps a native DOM node pointer to the listener/native-id pairs added on that node. The pairs
     * are read on the main loop by addEventListener and removeEventListener, and scanned by
     * MyDOMEventHandler.
     */
    private final Map<Long, Set<Map.Entry<EventListener, Long>>> domEventListeners;

    static {
        // Runs once when the class loads, before any constructor, so the jxbrowser library and the
        // WebKit framework are loaded before the first createWebView call.
        LibraryLoader libraryLoader = Library.getDefaultLibraryLoader();
        libraryLoader.loadLibrary("jxbrowser.dylib");
        libraryLoader.loadLibrary("/System/Library/Frameworks/WebKit.framework/WebKit");
    }

    public SafariEngine() {
        try {
            // The view must be created on the main loop. Any failure there, including one from
            // invokeAndWait itself, is rethrown as a RuntimeException and no engine is built.
            MainMessageLoop.invokeAndWait(new Runnable() {
                public void run() {
                    final long pointer = createWebView();
                    webView = new WebView(false);
                    webView.setValue(pointer);
                }
            });
        } catch(Exception e) {
            throw new RuntimeException("Cannot create Safari component.", e);
        }
        // Event wiring gets a back-reference to this engine before the DOM handler is installed
        // below.
        events = new SafariEvents();
        events.setEngine(this);
        properties = new SafariProperties();
        domFactory = new DOMFactory();
        domEventListeners = new HashMap<Long, Set<Map.Entry<EventListener, Long>>>();
        javaScriptJavaBridge = new JavaScriptJavaBridge();

        // Routes native DOM events to the Java listeners kept in domEventListeners.
        getFrameLoadEvents().setDomEventHandler(new MyDOMEventHandler());
    }

    private void registerJavaScriptJavaBridge() {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // Stores whatever pointer the native registration returns. If
                // getJavaScriptJavaBridge is called again, the new pointer overwrites the old one.
                javaScriptJavaBridgePointer = registerJavaScriptJavaBridge(getNSView());
            }
        });
    }

    public boolean print() {
        // The one-element array lets the anonymous Runnable hand its result back. The caller reads
        // it only after invokeAndWait has returned.
        final boolean[] result = new boolean[1];

        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                result[0] = print(getNSView());
            }
        });

        return result[0];
    }

    DOMFactory getDomFactory() {
        return domFactory;
    }

    public void updateBounds() {
        // Asynchronous: the repaint is queued and this method returns without waiting for it.
        MainMessageLoop.invokeLater(new Runnable() {
            public void run() {
                repaint(getNSView());
            }
        });
    }

    public Document getDocument() {
        final HTMLDocument[] result = new HTMLDocument[]{null};
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // Builds a fresh WebFrame wrapper around the main frame on every call. The native
                // document is then reinterpreted as an HTML document and wrapped as a W3C
                // HTMLDocument by the factory.
                final WebFrame webFrame = new WebFrame(webView.mainFrame());
                final DOMDocument document = webFrame.DOMDocument(domFactory);
                final DOMHTMLDocument htmlDocument = new DOMHTMLDocument(document.getPointer(), domFactory);
                result[0] = (HTMLDocument)getDomFactory().wrap(htmlDocument, HTMLDocument.class);
            }
        });

        return result[0];
    }

    public Image toImage() {
        final BufferedImage[] result = new BufferedImage[]{null};
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                BufferedImage image;
                final long pointer = getImage(getNSView());

                // The native call returns a pointer to NSData holding the view's rendered image;
                // NSBitmapImageRep decodes it to get its size, row pitch and pixels.
                NSData data = new NSData(new Pointer.Void(pointer));
                NSBitmapImageRep imageRep = NSBitmapImageRep.alloc().initWithData(data);

                // Example: if the rep reports width 100, height 50 and 400 bytes per row, size is
                // 400 * 50 = 20000 bytes. The pitch can be larger than width * 4 when rows are
                // padded.
                int width = (int)imageRep.pixelsWide().getValue();
                int height = (int)imageRep.pixelsHigh().getValue();
                int pitch = (int)imageRep.bytesPerRow().getValue();

                int size = pitch * height;

                // Copies the decoded pixel bytes into a Java array so the image no longer depends
                // on native memory after this call, and the rep is released.
                MemoryBuffer bitmapBitsBuffer = DataBufferFactory.getInstance().createExternMemoryBuffer(imageRep.bitmapData().getValue(), size);
                byte[] bytes = new byte[size];
                bitmapBitsBuffer.readByteArray(0, bytes, 0, bytes.length);
                imageRep.release();

                DataBuffer dataBuffer = new DataBufferByte(bytes, bytes.length);
                // Each pixel uses 4 consecutive bytes. Band i is read from byte offset i inside
                // the pixel, and the row stride is pitch, so any row padding is skipped.
                int[] bandOffsets = new int[]{0, 1, 2, 3};
                int numBands = 4;
                ComponentSampleModel sampleModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE,
                        width, height, numBands, pitch, bandOffsets);
                // The raster starts at origin (0,0) and is copied into a new BufferedImage of the
                // decoded width and height.
                WritableRaster raster = WritableRaster.createWritableRaster(sampleModel, dataBuffer, new Point());
                image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                image.setData(raster);
                result[0] = image;
            }
        });

        return result[0];
    }

    public Image toImage(final Dimension dimension) {
        final BufferedImage[] result = new BufferedImage[]{null};
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                BufferedImage image;
                // Same decoding as toImage(); only the final step differs, drawing the result into
                // an image of the requested size.
                final long pointer = getImage(getNSView());

                NSData data = new NSData(new Pointer.Void(pointer));
                NSBitmapImageRep imageRep = NSBitmapImageRep.alloc().initWithData(data);

                int width = (int)imageRep.pixelsWide().getValue();
                int height = (int)imageRep.pixelsHigh().getValue();
                int pitch = (int)imageRep.bytesPerRow().getValue();

                int size = pitch * height;

                MemoryBuffer bitmapBitsBuffer = DataBufferFactory.getInstance().createExternMemoryBuffer(imageRep.bitmapData().getValue(), size);
                byte[] bytes = new byte[size];
                bitmapBitsBuffer.readByteArray(0, bytes, 0, bytes.length);
                imageRep.release();

                DataBuffer dataBuffer = new DataBufferByte(bytes, bytes.length);
                int[] bandOffsets = new int[]{0, 1, 2, 3};
                int numBands = 4;
                ComponentSampleModel sampleModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE,
                        width, height, numBands, pitch, bandOffsets);
                WritableRaster raster = WritableRaster.createWritableRaster(sampleModel, dataBuffer, new Point());
                image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                image.setData(raster);
                // The view's image is scaled to the requested size.
                result[0] = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_4BYTE_ABGR);
                Graphics2D graphics = result[0].createGraphics();
                graphics.drawImage(image, 0, 0, dimension.width, dimension.height, null);
                graphics.dispose();
            }
        });

        return result[0];
    }

    public Component getComponent() {
        return component;
    }

    /**
     * Plain accessors with no validation. The engine stores these AWT components but does not
     * create them.
     */
    public void setComponent(Component component) {
        this.component = component;
    }

    public void setParentComponent(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    public Component getParentComponent() {
        return parentComponent;
    }

    public void navigate(final String url, final boolean ignoreCertificateErrors, final int cachePolicy) {
        // Queued with invokeLater, so this method returns before the request is even built. Load
        // results arrive through the registered listeners.
        MainMessageLoop.invokeLater(new Runnable() {
            public void run() {
                NSURL nsURL = NSURL.NSURL_URLWithString(url);

                // The host of the URL is taken as a UTF-8 string so the certificate setting below
                // applies to that host only.
                String hostName = nsURL.host().UTF8String().toString();

                NSURLRequest urlRequest = NSURLRequest.NSURLRequest_requestWithURL(nsURL);
                // The request is initialized again with the caller's cache policy and a 30 second
                // timeout. NSTimeInterval is in seconds.
                Id initializedRequest = urlRequest.initWithURL(nsURL, new NSURLRequestCachePolicy(cachePolicy),
                        new NSTimeInterval(30.0));

                NSURLRequest request = new NSURLRequest(initializedRequest);
                // When ignoreCertificateErrors is true, HTTPS certificate errors are accepted for
                // hostName.
                request.setAllowsAnyHTTPSCertificate(ignoreCertificateErrors, hostName);

                WebFrame webFrame = new WebFrame(webView.mainFrame());
                webFrame.loadRequest(request);
            }
        });
    }

    public void navigate(final String url) {
        // Null post data sends this through the GET path with cache policy 0.
        navigate(url, null);
    }

    public void navigate(final String url, final String postData) {
        navigate(url, postData, 0);
    }

    public void navigate(final String url, final String postData, final int cachePolicy) {
        // Null or empty post data falls back to the asynchronous GET navigation, with certificate
        // errors not ignored. Only a real body uses the blocking POST path below.
        if (postData == null || postData.length() == 0) {
            navigate(url, false, cachePolicy);
            return;
        }

        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                NSURL nsURL = NSURL.NSURL_URLWithString(url);

                Id urlRequest = NSMutableURLRequest.NSMutableURLRequest_requestWithURL(nsURL);

                //Setting cache policy and timeout interval of NSURLRequest
                Id initializedRequest = ((NSURLRequest) urlRequest).initWithURL(nsURL, new NSURLRequestCachePolicy(cachePolicy),
                        new NSTimeInterval(30.0));
                NSURLRequest request = new NSURLRequest(initializedRequest);

                NSMutableURLRequest nsMutableURLRequest = new NSMutableURLRequest(request);
                // Example: postData "a=1&b=2" gives Content-Length "7", the String length in
                // chars, with a form-urlencoded content type.
                nsMutableURLRequest.setHTTPMethod("POST");
                nsMutableURLRequest.addValue_forHTTPHeaderField("application/x-www-form-urlencoded", "Content-Type");
                nsMutableURLRequest.addValue_forHTTPHeaderField(String.valueOf(postData.length()), "Content-Length");
                NSMutableData nsMutableData = new NSMutableData(NSMutableData.NSMutableData_data());
                // 4 is the Cocoa UTF-8 string encoding
                nsMutableData.appendData(new NSString(postData).dataUsingEncoding(new NSStringEncoding(4)));
                nsMutableURLRequest.setHTTPBody(nsMutableData);

                // The mutable request carries the POST method, headers and body set above.
                new WebFrame(webView.mainFrame()).loadRequest(nsMutableURLRequest);
            }
        });
    }

    public String executeScript(final String script) {
        final String[] result = new String[]{null};
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // The script runs natively against the current view, and its result comes back as
                // a String.
                result[0] = executeScript(getNSView(), script);
            }
        });

        return result[0];
    }

    public Properties getProperties() {
        return properties;
    }

    public String getLocationURL() {
        // After dispose webView is null. Returning null here avoids dereferencing it on the main
        // loop.
        if(isDisposed()) {
            return null;
        }

        final String[] returnValue = new String[1];
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                returnValue[0] = webView.mainFrameURL();
            }
        });

        return returnValue[0];
    }

    public void setHTML(final String html, final String baseURL) {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                WebFrame webFrame = new WebFrame(webView.mainFrame());
                // A null base URL is replaced with an empty string before the NSURL is built.
                String finalBaseURL = baseURL == null ? "" : baseURL;
                NSURL nsURL = new NSURL(NSURL.NSURL_URLWithString(finalBaseURL));
                webFrame.loadHTMLString_baseURL(html, nsURL);
            }
        });
    }

    public String getHTML() {
        final String[] result = new String[]{null};
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                result[0] = getHTML(getNSView());
            }
        });

        return result[0];
    }

    public String getTextContent() {
        final String[] returnValue = new String[1];
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                WebFrame webFrame = new WebFrame(webView.mainFrame());
                DOMDocument document = webFrame.DOMDocument(domFactory);
                Element documentElement = document.getDocumentElement();

                // Text of the whole document element, read through the W3C Element interface on
                // the main loop.
                returnValue[0] = documentElement.getTextContent();
            }
        });

        return returnValue[0];
    }

    public void stop() {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                WebFrame webFrame = new WebFrame(webView.mainFrame());
                // Both stop and reload act on the main frame only, and each waits for the main
                // loop to finish the call.
                webFrame.stopLoading();
            }
        });
    }

    public void reload() {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                WebFrame webFrame = new WebFrame(webView.mainFrame());
                webFrame.reload();
            }
        });
    }

    public void goBack() {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // The boolean that the native back and forward calls return is discarded here.
                back(getNSView());
            }
        });
    }

    public void goForward() {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                forward(getNSView());
            }
        });
    }

    public boolean canGoBack() {
        final boolean[] returnValue = new boolean[1];
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // getValue unwraps the native boolean so it can be stored in the result array.
                returnValue[0] = webView.canGoBack().getValue();
            }
        });

        return returnValue[0];
    }

    public boolean canGoForward() {
        final boolean[] returnValue = new boolean[1];
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                returnValue[0] = webView.canGoForward().getValue();
            }
        });

        return returnValue[0];
    }

    /**
     * Event wiring is shut down first, then the bridge is unregistered, the native view is
     * destroyed on the main loop and webView is cleared; isDisposed depends on that field being
     * null.
     */
    public void dispose() {
        // Runs on the calling thread before the main-loop work below.
        events.dispose();
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // Only a bridge registered through getJavaScriptJavaBridge has a nonzero pointer
                // to unregister.
                if (javaScriptJavaBridgePointer != 0) {
                    unregisterJavaScriptJavaBridge(getNSView(), javaScriptJavaBridgePointer);
                }
                disposeWebView(getNSView());
                webView = null;
            }
        });
    }

    public boolean isDisposed() {
        return webView == null;
    }

    public void addBrowserListener(BrowserListener browserListener) {
        // Listener storage and delivery are handled by SafariEvents. The engine only forwards
        // these calls.
        events.addBrowserListener(browserListener);
    }

    public void removeBrowserListener(BrowserListener browserListener) {
        events.removeBrowserListener(browserListener);
    }

    public BrowserListener[] getBrowserListeners() {
        return events.getBrowserListeners();
    }

    public void setDialogCreator(DialogCreator dialogCreator) {
        events.setDialogCreator(dialogCreator);
    }

    public void setWindowCreator(WindowCreator windowCreator) {
        events.setWindowCreator(windowCreator);
    }

    public void setWebPolicyDelegate(WebPolicyDelegate webPolicyDelegate) {
        events.setWebPolicyDelegate(webPolicyDelegate);
    }

    public WebPolicyDelegate getWebPolicyDelegate() {
        return events.getWebPolicyDelegate();
    }

    public void setWebBrowserWindow(WebBrowserWindow browserWindow) {
        this.browserWindow = browserWindow;
    }

    public WebBrowserWindow getWebBrowserWindow() {
        return browserWindow;
    }

    public WebPreferences getPreferences() {
        // Wraps the native preferences object. This runs on the calling thread, not through the
        // main loop.
        return new WebPreferences(webView.preferences());
    }

    public void setPreferences(WebPreferences preferences) {
        webView.setPreferences(preferences);
    }

    public long getNSView() {
        // Throws NullPointerException once dispose has cleared webView. Every native call in this
        // class passes this pointer as its view id.
        return webView.getValue();
    }

    private UIEvents getUIEvents() {
        return events.getUIEvents();
    }

    private FrameLoadEvents getFrameLoadEvents() {
        return events.getFrameLoadEvents();
    }

    public JavaScriptJavaBridge getJavaScriptJavaBridge() {
        // Registers on every call, not only the first, then returns the same bridge object created
        // in the constructor.
        registerJavaScriptJavaBridge();
        return javaScriptJavaBridge;
    }

    public void setDownloadHandler(DownloadHandler downloadHandler) {
        getFrameLoadEvents().setDownloadHandler(downloadHandler);
    }

    public DownloadHandler getDownloadHandler() {
        return getFrameLoadEvents().getDownloadHandler();
    }

    public void unlock() {
        // Lock and unlock call native code directly on the calling thread.
        unlockWebView(getNSView());
    }

    public void lock() {
        lockWebView(getNSView());
    }

    public void setUserAgent(final String userAgent) {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // The custom user agent string is set on the main loop and applies to the requests
                // the view makes afterwards.
                webView.setCustomUserAgent(userAgent);
            }
        });
    }

    public void addEventListener(Node node, final String type, final EventListener listener, final boolean useCapture) {
        if(node == null) {
            throw new NullPointerException("The node parameter cannot be null.");
        }

        if(type == null) {
            throw new NullPointerException("The type parameter cannot be null.");
        }

        if(listener == null) {
            throw new NullPointerException("The listener parameter cannot be null.");
        }

        // The W3C wrapper is unwrapped to reach the native node. Only nodes that come from this
        // engine's DOM factory pass the check below.
        final Node unwrappedNode = (Node)getDomFactory().unwrap(node);
        if(!(unwrappedNode instanceof DOMNode)) {
            throw new IllegalArgumentException("The node parameter must be com.teamdev.jxbrowser.webkit.webkit.DOMNode.");
        }

        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // If the engine is disposed before the queued work runs, the call returns silently
                // without registering anything.
                if(isDisposed()) {
                    return;
                }

                long pointer = ((DOMNode)unwrappedNode).getPointer();
                // The native side returns an id for this registration. MyDOMEventHandler later
                // matches incoming events against that id.
                long listenerId = addDOMEventListener(getNSView(), pointer, type, useCapture);

                if(!domEventListeners.containsKey(pointer)) {
                    domEventListeners.put(pointer, new HashSet<Map.Entry<EventListener, Long>>());
                }

                // Entries compare by both listener and id. Adding the same listener twice creates
                // two entries with different ids, and each gets its own native registration.
                domEventListeners.get(pointer).add(new SimpleEntry<EventListener, Long>(listener, listenerId));
            }
        });
    }

    public void removeEventListener(Node node, final String type, final EventListener listener,
                                    final boolean useCapture) {
        if(node == null) {
            throw new NullPointerException("The node parameter cannot be null.");
        }

        if(type == null) {
            throw new NullPointerException("The type parameter cannot be null.");
        }

        if(listener == null) {
            throw new NullPointerException("The listener parameter cannot be null.");
        }

        final Node unwrappedNode = (Node)getDomFactory().unwrap(node);
        if(!(unwrappedNode instanceof DOMNode)) {
            throw new IllegalArgumentException("The node parameter must be com.teamdev.jxbrowser.webkit.webkit.DOMNode.");
        }

        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                if(isDisposed()) {
                    return;
                }

                long pointer = ((DOMNode)unwrappedNode).getPointer();

                // Every stored entry whose listener equals the given one on this node is removed
                // natively with its own id, using the type and capture flag passed here.
                if(domEventListeners.containsKey(pointer)) {
                    Set<Map.Entry<EventListener, Long>> entrySet = domEventListeners.get(pointer);
                    for(Map.Entry<EventListener, Long> entry : entrySet) {
                        if(entry.getKey().equals(listener)) {
                            Long listenerId = entry.getValue();
                            removeDOMEventListener(getNSView(), pointer, listenerId, type, useCapture);
                        }
                    }
                }
            }
        });
    }

    public boolean dispatchEvent(Node node, Event event) throws EventException {
        // Always throws, so events cannot be dispatched through this engine.
        throw new UnsupportedOperationException();
    }

    public boolean isReady() {
        // Readiness is read from the frame-load event state on the calling thread.
        return events.getFrameLoadEvents().isReady();
    }

    public void removeAllCache() {
        MainMessageLoop.invokeAndWait(new Runnable() {
            public void run() {
                // Static native call, run on the main loop. It does not use any view pointer.
                removeAllCachedResponses();
            }
        });
    }

    public void requestFocus() {
        // Asynchronous, like updateBounds: focus is requested later on the main loop.
        MainMessageLoop.invokeLater(new Runnable() {
            public void run() {
                requestFocus(getNSView());
            }
        });
    }

    /**
     * Native counterparts of the methods above. Each id or webView argument is the view pointer
     * from getNSView.
     */
    private native void requestFocus(long id);

    private native boolean back(long id);

    private native boolean forward(long id);

    private native void unlockWebView(long id);

    private native void lockWebView(long id);

    private native String getHTML(long id);

    private native String executeScript(long id, String script);

    private native long createWebView();

    private native void disposeWebView(long id);

    private native void repaint(long id);

    private native long getImage(long id);

    /**
     * Returns the listener id that addEventListener stores, and removeDOMEventListener takes that
     * id back.
     */
    private native long addDOMEventListener(long webView, long nodePointer, String type, boolean useCapture);

    private native void removeDOMEventListener(long webView, long nodePointer, long listenerId,
                                               String type, boolean useCapture);

    private native long registerJavaScriptJavaBridge(long id);

    private native void unregisterJavaScriptJavaBridge(long id, long pointer);

    private native boolean print(long id);

    public static native void removeAllCachedResponses();

    private native void runLoop(double interval);

    public void runLoop() {
        MainMessageLoop.invokeLater(new Runnable() {
            public void run() {
                // Queues one native run-loop pass with interval 0.01, then returns at once.
                runLoop(0.01);
            }
        });
    }

    private class MyDOMEventHandler implements DOMEventHandler {
        /**
         * pointer is the native event and listenerId is the id given at registration. The event is
         * wrapped once and shared by every matching listener.
         */
        public void handleEvent(long pointer, long listenerId) {
            DOMEvent domEvent = new DOMEvent(pointer, getDomFactory());
            Event event = (Event)getDomFactory().wrap(domEvent, Event.class);

            // Every node's set is scanned, because only the listener id, not the node, identifies
            // the target.
            for(Set<Map.Entry<EventListener, Long>> entrySet : domEventListeners.values()) {
                for(Map.Entry<EventListener, Long> entry : entrySet) {
                    // The Long is unboxed because listenerId is a primitive long, so == compares
                    // values, not references.
                    if(entry.getValue() == listenerId) {
                        entry.getKey().handleEvent(event);
                    }
                }
            }
        }
    }

    /**
     * Minimal Map.Entry used as a HashSet element. Equality and hash cover both key and value, so
     * a listener plus its native id is one unique pair.
     */
    private static class SimpleEntry<K, V> implements Map.Entry<K, V> {
        private final K key;
        private V value;

        private SimpleEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        /**
         * Rejects a null value, although the constructor accepts null.
         */
        public V setValue(V value) {
            if(value == null) {
                throw new NullPointerException();
            }

            V oldValue = this.value;
            this.value = value;

            return oldValue;
        }

        public boolean equals(Object o) {
            if(this == o) return true;
            // Exact class match is required, so other Map.Entry implementations never compare
            // equal to a SimpleEntry.
            if(o == null || getClass() != o.getClass()) return false;

            SimpleEntry that = (SimpleEntry)o;

            if(key != null ? !key.equals(that.key) : that.key != null) {
                return false;
            }
            if(value != null ? !value.equals(that.value) : that.value != null) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            // Example: a key hash of 1 and a value hash of 2 give 31 * 1 + 2 = 33. A null part
            // counts as 0.
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }
}
