/*
 * Declares the engine-level operations that the Safari component and its engines share: loading
 * and history, page content and scripts, images and cache, listeners, and the creator and policy
 * hooks that the engine calls back into.
 */
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.webkit.event.BrowserListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import org.w3c.dom.Document;

/**
 * The operations of a WebKit browser, shared by the Safari component and its engines.
 */
public interface WebBrowser {

  void navigate(String url);

  void navigate(String url, String postData);

  /**
   * Non-empty post data is sent in a POST request.
   */
  void navigate(String url, String postData, int cachePolicy);

  String executeScript(String script);

  String getLocationURL();

  void setHTML(String html, String baseUrl);

  String getHTML();

  String getTextContent();

  void stop();

  void reload();

  void goBack();

  void goForward();

  boolean canGoBack();

  boolean canGoForward();

  void dispose();

  boolean isDisposed();

  Component getComponent();

  /**
   * Listeners get each event on a thread of its own, so they cannot rely on running on the event
   * dispatch thread.
   */
  void addBrowserListener(BrowserListener listener);

  void removeBrowserListener(BrowserListener listener);

  BrowserListener[] getBrowserListeners();

  /**
   * The creator supplies the alerts, confirmations, prompts and certificate questions that pages
   * raise; the engine shows them on the event dispatch thread.
   */
  void setDialogCreator(DialogCreator dialogCreator);

  /**
   * The creator may answer null so that no window is opened for the page.
   */
  void setWindowCreator(WindowCreator windowCreator);

  void setWebPolicyDelegate(WebPolicyDelegate policyDelegate);

  WebPolicyDelegate getWebPolicyDelegate();

  /**
   * Holds settings beyond the preferences, such as whether the context menu is allowed.
   */
  Properties getProperties();

  Document getDocument();

  Image toImage();

  Image toImage(Dimension size);

  void removeAllCache();
}
