package com.teamdev.jxbrowser;

/**
 * A Java function that the page's JavaScript can call once it is registered with
 * {@link Browser#registerFunction(String, BrowserFunction)}.
 */
public interface BrowserFunction {

    /**
     * @param args the arguments of the JavaScript call
     * @return the value answered to JavaScript
     */
    Object invoke(Object... args);
}
