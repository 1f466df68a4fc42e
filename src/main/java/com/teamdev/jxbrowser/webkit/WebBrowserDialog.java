package com.teamdev.jxbrowser.webkit;

import java.awt.Component;

/**
 * showDialog blocks, so a caller on the event dispatch thread waits until the dialog is closed.
 */
public interface WebBrowserDialog {

  /**
   * Shows the dialog and waits until it is closed.
   */
  DialogAction showDialog(Component parent);
}
