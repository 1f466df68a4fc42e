package com.teamdev.jxbrowser.webkit;

/**
 * The engine's settings beyond its preferences.
 */
public interface Properties {

  /**
   * Whether a page's context menu may be shown.
   */
  boolean isAllowContextMenu();

  void setAllowContextMenu(boolean allowContextMenu);
}
