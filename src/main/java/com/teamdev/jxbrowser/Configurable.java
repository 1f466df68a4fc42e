package com.teamdev.jxbrowser;

import java.awt.Font;
import java.util.Map;

/**
 * The settings of a browser.
 */
public interface Configurable {

    void enableFeature(Feature feature);

    void disableFeature(Feature feature);

    /**
     * Returns the current state of every switchable feature; changing the map changes nothing.
     */
    Map<Feature, Boolean> getFeatures();

    /**
     * Sets the features in the map at once, with the same keys that getFeatures answers.
     */
    void setFeatures(Map<Feature, Boolean> features);

    Font getDefaultFont();

    void setDefaultFont(Font font);

    /**
     * In percent, the same unit that setZoomValue takes.
     */
    int getZoomValue();

    /**
     * @param zoomValue percent, from 10 to 1000
     */
    void setZoomValue(int zoomValue);
}
