/*
 * Declares everything a caller can do with one browser: load pages or raw content, move through
 * history, run scripts, capture images, print, and plug in handlers for security, context menus,
 * downloads and page functions. BrowserFactory builds every instance as a SafariBrowser whatever
 * type is asked for, and AbstractBrowser keeps the dispose listeners for implementations.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.events.DisposeListener;
import com.teamdev.jxbrowser.print.PrintListener;
import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.List;

import org.w3c.dom.Document;

/**
 * A web browser shown in a Swing component. Create one with {@link BrowserFactory}.
 */
public interface Browser {

    Component getComponent();

    String getContent();

    Document getDocument();

    BrowserType getType();

    void setContent(String content);

    void setContent(String content, String baseUrl);

    Image toImage(boolean addDocumentCachedImages);

    Image toImage(Dimension imageSize);

    void goBack();

    void goForward();

    boolean isNavigationFinished();

    void navigate(String url);

    void navigate(String url, String postData);

    void navigate(String url, String postData, int cachePolicy);

    void refresh();

    void stop();

    boolean canGoBack();

    boolean canGoForward();

    List<String> getAllHistory();

    int getCurrentIndex();

    String getCurrentLocation();

    /**
     * A handler answering null counts as DEFAULT, which asks the user through the prompt service;
     * with no prompt service set, an untrusted certificate is refused.
     */
    HttpSecurityHandler getHttpSecurityHandler();

    void setHttpSecurityHandler(HttpSecurityHandler httpSecurityHandler);

    String executeScript(String script);

    /**
     * The Safari browser does not support context menus, so a handler set here has nothing to act
     * on there.
     */
    ContextMenuHandler getContextMenuHandler();

    void setContextMenuHandler(ContextMenuHandler handler);

    String getStatusMessage();

    String getTitle();

    /**
     * AbstractBrowser's own dispose releases nothing; implementations release their engine and
     * then notify the dispose listeners.
     */
    void dispose();

    boolean isDisposed();

    /**
     * AbstractBrowser keeps listeners in a copy-on-write list, so adding or removing one during a
     * notification leaves that loop unchanged, and a listener added twice is notified twice.
     */
    void addDisposeListener(DisposeListener listener);

    void removeDisposeListener(DisposeListener listener);

    /**
     * Zoom values set through the returned settings are percents from 10 to 1000.
     */
    Configurable getConfigurable();

    void setUserAgent(String userAgent);

    boolean isReady();

    /**
     * Makes the function callable from the page's JavaScript under the given name.
     */
    void registerFunction(String jsFunctionName, BrowserFunction function);

    void print();

    void print(PrintListener listener);

    void setDownloadHandler(DownloadHandler downloadHandler);

    DownloadHandler getDownloadHandler();
}
