package com.teamdev.jxbrowser.webkit;

/**
 * The button a dialog was closed with.
 */
public enum DialogAction {
  /**
   * Only OK counts as yes in confirmPanelResult.
   */
  OK,
  CANCEL
}
