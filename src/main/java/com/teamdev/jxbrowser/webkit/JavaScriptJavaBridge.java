package com.teamdev.jxbrowser.webkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The object the engine puts on the page's window as "JavaScriptJavaBridge": the JavaScript
 * functions registered by name call the Java functions through it.
 */
public class JavaScriptJavaBridge {

  /**
   * Concurrent, because functions are registered on the caller's thread and looked up on the main
   * message loop.
   */
  private final Map<String, SafariBrowserFunction> functions =
      new ConcurrentHashMap<String, SafariBrowserFunction>();

  public void registerFunction(String name, SafariBrowserFunction function) {
    // Registering a name again replaces the earlier function. ConcurrentHashMap throws
    // NullPointerException for a null name or function.
    functions.put(name, function);
  }

  /**
   * Called by the native side on the main message loop.
   *
   * @return the function's result, or null when no function has that name
   */
  public Object callJavaFunction_withArguments_(String name, Object[] arguments) {
    SafariBrowserFunction function = functions.get(name);
    // An unknown name answers null to JavaScript instead of failing.
    return function == null ? null : function.invoke(arguments);
  }
}
