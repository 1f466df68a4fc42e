package com.teamdev.jxbrowser.webkit;

/**
 * Allows the context menu unless told otherwise. Read on the main message loop.
 */
class SafariProperties implements Properties {

  /**
   * volatile, because it can be set from any thread and is read on the main message loop.
   */
  private volatile boolean allowContextMenu = true;

  public boolean isAllowContextMenu() {
    return allowContextMenu;
  }

  public void setAllowContextMenu(boolean allowContextMenu) {
    this.allowContextMenu = allowContextMenu;
  }
}
