package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.safari.SafariBrowser;

import java.lang.reflect.Constructor;

/**
 * Creates browsers.
 */
public final class BrowserFactory {

    private BrowserFactory() {
    }

    /**
     * Creates a browser of the given type; Safari is the only one.
     */
    public static Browser createBrowser(BrowserType type) {
        // SafariBrowser's constructor is package-private, so it is reached by reflection.
        try {
            // The type only names the browser in the error message; every call creates a new
            // SafariBrowser.
            Constructor<SafariBrowser> constructor = SafariBrowser.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // Any failure is wrapped here, including an exception thrown inside the constructor.
            throw new IllegalStateException("Cannot create a " + type + " browser.", e);
        }
    }
}
