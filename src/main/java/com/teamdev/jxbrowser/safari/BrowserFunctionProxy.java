package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.BrowserFunction;
import com.teamdev.jxbrowser.webkit.SafariBrowserFunction;

/**
 * Hands the engine's calls of a JavaScript function to the API's function.
 */
class BrowserFunctionProxy implements SafariBrowserFunction {

    /**
     * Adapts the API's function to the engine's interface.
     */
    private final BrowserFunction function;

    BrowserFunctionProxy(BrowserFunction function) {
        this.function = function;
    }

    /**
     * The varargs array is passed on as it is, not wrapped in another array.
     */
    public Object invoke(Object... args) {
        return function.invoke(args);
    }
}
