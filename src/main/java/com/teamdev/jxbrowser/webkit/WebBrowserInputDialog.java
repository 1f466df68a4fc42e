package com.teamdev.jxbrowser.webkit;

/**
 * A dialog that asks for a text.
 */
public interface WebBrowserInputDialog extends WebBrowserDialog {

  /**
   * The entered text; it matters only after showDialog answered OK.
   */
  String getValue();
}
