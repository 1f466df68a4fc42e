package com.teamdev.jxbrowser.webkit;

/**
 * A Java function that the page's JavaScript calls through the {@link JavaScriptJavaBridge}.
 */
public interface SafariBrowserFunction {

  /**
   * The arguments arrive in the order of the JavaScript call; the result is answered to
   * JavaScript.
   */
  Object invoke(Object... args);
}
