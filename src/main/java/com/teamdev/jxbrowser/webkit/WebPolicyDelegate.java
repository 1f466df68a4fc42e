package com.teamdev.jxbrowser.webkit;

/**
 * Decides what the engine may load.
 */
public interface WebPolicyDelegate {

  /**
   * @return false to load nothing
   */
  boolean allowNavigation(String url);

  /**
   * @return false to ignore the response of the given type
   */
  boolean allowMimeType(String mimeType, String url);
}
