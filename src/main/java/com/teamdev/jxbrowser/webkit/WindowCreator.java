package com.teamdev.jxbrowser.webkit;

/**
 * Creates the windows that pages open.
 */
public interface WindowCreator {

  /**
   * @return the new window, or null to show none
   */
  WebBrowserWindow createWindow();
}
