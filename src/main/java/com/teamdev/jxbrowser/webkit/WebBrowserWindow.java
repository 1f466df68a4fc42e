package com.teamdev.jxbrowser.webkit;

import java.awt.Rectangle;

/**
 * A window opened by a page. Its methods are called on the event dispatch thread.
 */
public interface WebBrowserWindow {

  /**
   * Puts the component that the page's new view shows in the window.
   */
  void createWindow(Safari safari);

  void setVisible(boolean visible);

  /**
   * Replaces the default size the window starts with.
   */
  void setBounds(Rectangle bounds);

  /**
   * Closes the window and releases its browser.
   */
  void disposeWindow();
}
