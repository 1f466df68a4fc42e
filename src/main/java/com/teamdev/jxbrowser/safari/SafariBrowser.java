/*
 * Adapts a Safari engine to the AbstractBrowser API: most navigation, content, scripting, printing
 * and download calls pass straight to the engine, while title, status text and the
 * navigation-finished flag come from a SafariEvents helper. The constructor wires helpers for DOM
 * wrapping, configuration, new windows and JavaScript dialogs, and several of them reach the
 * engine through getPeer, so the engine field must be set first. The HTTP security handler is only
 * stored here; SafariPromptService reads it when the engine reports an untrusted certificate.
 */
package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.AbstractBrowser;
import com.teamdev.jxbrowser.BrowserFunction;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.Configurable;
import com.teamdev.jxbrowser.ContextMenuHandler;
import com.teamdev.jxbrowser.dom.DOMFactory;
import com.teamdev.jxbrowser.events.DisposeEvent;
import com.teamdev.jxbrowser.print.PrintEvent;
import com.teamdev.jxbrowser.print.PrintListener;
import com.teamdev.jxbrowser.safari.dom.SafariDOMFactory;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import com.teamdev.jxbrowser.webkit.Safari;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Safari-based browser implementation.
 * Note that, this implementation doesn't support a part of operations.
 */
public final class SafariBrowser extends AbstractBrowser<Safari> {

    private Safari engine;
    private SafariEvents events;
    private SafariConfigurable configurable;
    private DOMFactory domFactory;
    /**
     * Null until set, in which case the certificate dialog falls back to asking the user.
     */
    private HttpSecurityHandler handler;


    SafariBrowser() {
        this(new Safari());
    }

    /**
     * The engine is assigned before SafariConfigurable and SafariPromptService run, because both
     * call getPeer while being constructed; the prompt service needs no stored reference, since
     * its constructor installs its dialog creator on the engine.
     */
    SafariBrowser(Safari engine) {
        this.engine = engine;
        this.events = new SafariEvents(this);
        this.domFactory = new SafariDOMFactory(engine);
        this.configurable = new SafariConfigurable(this);
        SafariNewWindowManager.register(this);
        new SafariPromptService(this);
    }


    public Component getComponent() {
        return engine.getComponent();
    }

    public String getContent() {
        return engine.getHTML();
    }

    public Document getDocument() {
        return domFactory.createDocument(engine.getDocument());
    }

    public BrowserType getType() {
        return BrowserType.Safari;
    }

    /**
     * Clears the flag that isNavigationFinished reads before loading; the two-argument overload
     * loads without touching it.
     */
    public void setContent(String content) {
        events.setNavigationFinished(false);
        setContent(content, null);
    }

    public void setContent(String content, String baseUrl) {
        engine.setHTML(content, baseUrl);
    }

    public Image toImage(boolean addDocumentCachedImages) {
        // document cached images are not supported, the flag is ignored
        return engine.toImage();
    }

    public Image toImage(Dimension imageSize) {
        return engine.toImage(imageSize);
    }

    public void goBack() {
        engine.goBack();
    }

    public void goForward() {
        engine.goForward();
    }

    public boolean isNavigationFinished() {
        return events.isNavigationFinished();
    }

    public void navigate(String url) {
        engine.navigate(url);
    }

    public void navigate(String url, String postData) {
        // Sends postData with cache policy 0.
        navigate(url, postData, 0);
    }

    /**
     * A null url fails here before the engine is reached; postData and cachePolicy go through
     * unchecked.
     */
    public void navigate(String url, String postData, int cachePolicy) {
        if (url == null) {
            throw new NullPointerException("The location parameter cannot be null.");
        }
        engine.navigate(url, postData, cachePolicy);
    }

    public void refresh() {
        engine.reload();
    }

    public void stop() {
        engine.stop();
    }

    public boolean canGoBack() {
        return engine.canGoBack();
    }

    public boolean canGoForward() {
        return engine.canGoForward();
    }

    public List<String> getAllHistory() {
        throw new UnsupportedOperationException();
    }

    public int getCurrentIndex() {
        throw new UnsupportedOperationException();
    }

    public String getCurrentLocation() {
        return engine.getLocationURL();
    }

    public HttpSecurityHandler getHttpSecurityHandler() {
        return handler;
    }

    public void setHttpSecurityHandler(HttpSecurityHandler httpSecurityHandler) {
        handler = httpSecurityHandler;
    }

    public String executeScript(String script) {
        return engine.executeScript(script);
    }

    public ContextMenuHandler getContextMenuHandler(){
        throw new UnsupportedOperationException();
    }

    public String getStatusMessage() {
        return events.getStatusMessage();
    }

    public String getTitle() {
        return events.getTitle();
    }

    public void setContextMenuHandler(ContextMenuHandler handler) {
        throw new UnsupportedOperationException();
    }

    /**
     * The base class runs its dispose first; the engine is disposed and a DisposeEvent sent only
     * while the engine still reports itself alive, so a repeated call skips both.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (!isDisposed()) {
            engine.dispose();
            notifyListeners(new DisposeEvent(this));
        }
    }

    public boolean isDisposed() {
        return engine.isDisposed();
    }

    public Configurable getConfigurable() {
        return configurable;
    }

    public void setUserAgent(String userAgent) {
        engine.setUserAgent(userAgent);
    }

    @Override
    public Safari getPeer() {
        return engine;
    }

    public boolean isReady() {
        return engine.isReady();
    }

    /**
     * The function is wrapped in a BrowserFunctionProxy before the engine stores it under the
     * JavaScript name.
     */
    public void registerFunction(String jsFunctionName, BrowserFunction function){
        engine.registerFunction(jsFunctionName, new BrowserFunctionProxy(function));
    }

    public void print() {
        engine.print();
    }

    /**
     * The listener always gets started first, then exactly one of finished or canceled, chosen by
     * the boolean from engine.print(): true gives finished, false canceled.
     */
    public void print(PrintListener listener) {
        listener.started(new PrintEvent(this));
        if(engine.print()){
            listener.finished(new PrintEvent(this));
        } else {
            listener.canceled(new PrintEvent(this));
        }
    }

    /**
     * The handler lives in the engine, so getDownloadHandler returns whatever the engine currently
     * holds.
     */
    public void setDownloadHandler(DownloadHandler downloadHandler) {
        engine.setDownloadHandler(downloadHandler);
    }

    public DownloadHandler getDownloadHandler() {
        return engine.getDownloadHandler();
    }

}
