package com.teamdev.jxbrowser;

/**
 * Browser features that can be switched on and off through {@link Configurable}.
 */
public enum Feature {
    /**
     * Each constant is a key in the map that Configurable.getFeatures answers.
     */
    DOWNLOAD_IMAGES,
    JAVASCRIPT,
    PLUGINS
}
