package com.teamdev.jxbrowser.webkit;

/**
 * Creates the dialogs that pages ask for; the engine shows them on the event dispatch thread.
 */
public interface DialogCreator {

  WebBrowserDialog createAlert(String message);

  WebBrowserDialog createConfirmation(String message);

  /**
   * An input dialog, so that the entered text can be read back after OK.
   */
  WebBrowserInputDialog createPrompt(String message, String defaultValue);

  /**
   * Asks whether to accept the untrusted certificate of the given URL; OK loads it again
   * accepting any certificate of its host.
   */
  WebBrowserDialog createCertificate(String url);
}
