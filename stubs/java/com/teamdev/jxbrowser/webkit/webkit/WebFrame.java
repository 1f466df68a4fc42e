/*
 * Stand-in for WebKit's WebFrame: only main frames exist here; the object behind the handle is
 * the view's record (WebKitHost.View), and loads go through the engine stand-in.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsurl.NSURL;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequest;

import org.htmlunit.Page;
import org.w3c.dom.Node;

public class WebFrame extends Id {

    public WebFrame(Pointer pointer) {
        super(pointer);
    }

    /**
     * The binding of the HtmlUnit page shown, or null when the page is no document (a text or
     * an image).
     */
    public DOMDocument DOMDocument(DOMFactory factory) {
        Page page = view().window.getEnclosedPage();
        return page instanceof Node ? (DOMDocument)factory.bind((Node)page) : null;
    }

    public void loadRequest(NSURLRequest request) {
        WebKitHost.load(view(), request);
    }

    /**
     * A null or empty base URL gives about:blank.
     */
    public void loadHTMLString_baseURL(String html, NSURL baseURL) {
        WebKitHost.loadHTML(view(), html, baseURL == null ? null : (String)baseURL.object());
    }

    public void stopLoading() {
        WebKitHost.stop(view());
    }

    public void reload() {
        WebKitHost.reload(view());
    }

    private WebKitHost.View view() {
        return (WebKitHost.View)object();
    }
}
