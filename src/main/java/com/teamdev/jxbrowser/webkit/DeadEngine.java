/*
 * Replaces the live engine once Safari.dispose has run, so any later call through Safari fails
 * loudly instead of touching released native state. Every method, including dispose and
 * isDisposed, throws IllegalStateException with the same message. The class holds no fields, so
 * one instance behaves exactly like any other. Safari works around the throwing isDisposed by
 * testing whether its engine is an instance of this class.
 */
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.webkit.event.BrowserListener;
import com.teamdev.jxbrowser.webkit.webkit.WebPreferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;

/**
 * This is a "Dead" browser engine, that pretends to be real, but does not work, and throws an
 * exception every time a method is called.
 */
public class DeadEngine implements BrowserEngine {

  /**
   * Takes no arguments and keeps no state; Safari creates one per disposal.
   */
  public DeadEngine() {
  }

  public void navigate(String url) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void navigate(String url, String postData) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void navigate(String url, String postData, int cachePolicy) {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Throws instead of returning null, so a caller cannot mistake a disposed browser for a script
   * that produced no result.
   */
  public String executeScript(String script) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public String getLocationURL() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setHTML(String html, String baseUrl) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public String getHTML() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public String getTextContent() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void stop() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void reload() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void goBack() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void goForward() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public boolean canGoBack() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public boolean canGoForward() {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Calling dispose again would throw, which is why Safari.dispose checks isDisposed first and
   * skips this engine.
   */
  public void dispose() {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Throws rather than answering true; Safari.isDisposed never calls it and checks the engine's
   * type instead.
   */
  public boolean isDisposed() {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Safari answers getComponent with itself and never reaches this method.
   */
  public Component getComponent() {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Adding or removing browser listeners fails after disposal, which is why Safari.dispose removes
   * MouseKeyboardSupport's listener before swapping this engine in.
   */
  public void addBrowserListener(BrowserListener listener) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void removeBrowserListener(BrowserListener listener) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public BrowserListener[] getBrowserListeners() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setDialogCreator(DialogCreator dialogCreator) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setWindowCreator(WindowCreator windowCreator) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setWebPolicyDelegate(WebPolicyDelegate policyDelegate) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public WebPolicyDelegate getWebPolicyDelegate() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public Properties getProperties() {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Implements the BrowserEngine overload taking a boolean; Safari's navigate(url) reaches the
   * post data overload instead.
   */
  public void navigate(String url, boolean ignoreCertificateErrors, int cachePolicy) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setComponent(Component component) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setParentComponent(Component component) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public Component getParentComponent() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setWebBrowserWindow(WebBrowserWindow browserWindow) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public WebBrowserWindow getWebBrowserWindow() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public WebPreferences getPreferences() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setPreferences(WebPreferences preferences) {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Safari.getNativePeer delegates here, so after disposal the native view pointer can no longer
   * be read.
   */
  public long getNSView() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setUserAgent(String userAgent) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void addEventListener(Node node, String type, EventListener listener, boolean useCapture) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void removeEventListener(Node node, String type, EventListener listener, boolean useCapture) {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Although EventException is declared, the method only throws the unchecked
   * IllegalStateException.
   */
  public boolean dispatchEvent(Node node, Event evt) throws EventException {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Throws rather than reporting false, so polling for readiness after disposal ends in an
   * exception.
   */
  public boolean isReady() {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Through Safari.registerFunction this method is never reached, because the executeScript call
   * that runs first already throws.
   */
  public JavaScriptJavaBridge getJavaScriptJavaBridge() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public void setDownloadHandler(DownloadHandler handler) {
    throw new IllegalStateException("Browser is already disposed");
  }

  public DownloadHandler getDownloadHandler() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public Document getDocument() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public Image toImage() {
    throw new IllegalStateException("Browser is already disposed");
  }

  public Image toImage(Dimension size) {
    throw new IllegalStateException("Browser is already disposed");
  }

  /**
   * Like print in Safari, cache removal is refused once the browser is disposed.
   */
  @Override
  public void removeAllCache() {
    throw new IllegalStateException("Browser is already disposed");
  }
}
