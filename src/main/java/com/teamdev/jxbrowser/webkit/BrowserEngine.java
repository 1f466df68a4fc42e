/*
 * Declares the engine contract that Safari forwards its browser calls to, adding native-view,
 * component, preferences, DOM event and download-handler access on top of WebBrowser. Safari holds
 * a live SafariEngine until dispose, then a DeadEngine that rejects every call.
 */
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.webkit.webkit.WebPreferences;

import java.awt.Component;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;

public interface BrowserEngine extends WebBrowser {

  void navigate(String url, boolean ignoreCertificateErrors, int cachePolicy);

  void setComponent(Component component);

  void setParentComponent(Component component);

  Component getParentComponent();

  void setWebBrowserWindow(WebBrowserWindow browserWindow);

  WebBrowserWindow getWebBrowserWindow();

  WebPreferences getPreferences();

  void setPreferences(WebPreferences preferences);

  /**
   * Safari.getNativePeer returns this value, and the Safari constructor passes it to
   * CocoaComponentFactory.create to build the embedded native component.
   */
  long getNSView();

  void setUserAgent(String userAgent);

  /**
   * MouseKeyboardSupport calls this with the unwrapped document element and useCapture true for
   * each of its eight DOM event types.
   */
  void addEventListener(Node node, String type, EventListener listener, boolean useCapture);

  void removeEventListener(Node node, String type, EventListener listener, boolean useCapture);

  boolean dispatchEvent(Node node, Event evt) throws EventException;

  boolean isReady();

  JavaScriptJavaBridge getJavaScriptJavaBridge();

  void setDownloadHandler(DownloadHandler handler);

  DownloadHandler getDownloadHandler();

}
