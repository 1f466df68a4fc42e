/*
 * Stand-in for WebKit's WebView: the object behind the handle is the engine stand-in's record of
 * the view (WebKitHost.View), which holds the HtmlUnit window that the view shows.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.Bool;
import com.teamdev.jxbrowser.webkit.cocoa.Id;

import org.htmlunit.History;
import org.htmlunit.Page;

public class WebView extends Id {

    /**
     * The views are made by the native side (WebKitHost.createWebView), so this wraps no view
     * yet whatever the flag says; the owner sets the handle with setValue.
     */
    public WebView(boolean alloc) {
        super(0);
    }

    public Id mainFrame() {
        return new Id(view().frame);
    }

    public String mainFrameURL() {
        Page page = view().window.getEnclosedPage();
        return page == null ? "" : page.getUrl().toExternalForm();
    }

    public Bool canGoBack() {
        return new Bool(history().getIndex() > 0);
    }

    public Bool canGoForward() {
        return new Bool(history().getIndex() < history().getLength() - 1);
    }

    public Id preferences() {
        return new Id(view().preferences);
    }

    /**
     * The view shares the record from now on, so later changes to it apply too.
     */
    public void setPreferences(WebPreferences preferences) {
        view().preferences = preferences.getValue();
    }

    /**
     * The User-Agent header of the following requests; null or empty restores the default.
     */
    public void setCustomUserAgent(String userAgent) {
        WebKitHost.setUserAgent(view(), userAgent);
    }

    private History history() {
        return view().window.getHistory();
    }

    private WebKitHost.View view() {
        return (WebKitHost.View)object();
    }
}
