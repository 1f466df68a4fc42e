/*
 * Exposes the engine's WebPreferences as Configurable feature and font settings. The constructor
 * caches the preferences object once; each change edits that cached object and pushes it back with
 * setPreferences, and getFeatures and getDefaultFont read the same object. Feature switches go
 * through a map from Feature to a small changer, so only images, JavaScript and plugins can be
 * toggled.
 */
package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.Configurable;
import com.teamdev.jxbrowser.Feature;
import com.teamdev.jxbrowser.webkit.webkit.WebPreferences;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

class SafariConfigurable implements Configurable {

    private SafariBrowser browser;

    private WebPreferences preferences;

    /**
     * Holds only the three toggleable features; update silently ignores any other Feature.
     */
    private final Map<Feature, FeatureStateChanger> features;

    SafariConfigurable(SafariBrowser browser) {
        this.browser = browser;
        this.preferences = browser.getPeer().getPreferences();

        features = new HashMap<Feature, FeatureStateChanger>();
        features.put(Feature.DOWNLOAD_IMAGES, new ImagesStateChanger());
        features.put(Feature.JAVASCRIPT, new JavascriptStateChanger());
        features.put(Feature.PLUGINS, new PluginsStateChanger());

        // Java is switched off through a changer kept out of the map, so no Feature can turn it
        // back on.
        new JavaPluginStateChanger().change(false);
    }

    public void disableFeature(Feature feature) {
        update(feature, false);
    }

    public void enableFeature(Feature feature) {
        update(feature, true);
    }

    /**
     * Builds a new map per call; the local name hides the field, which stays untouched.
     */
    public Map<Feature, Boolean> getFeatures() {
        Map<Feature, Boolean> features = new HashMap<Feature, Boolean>();
        features.put(Feature.DOWNLOAD_IMAGES, preferences.canLoadsImagesAutomatically());
        features.put(Feature.JAVASCRIPT, preferences.isJavaScriptEnabled());
        features.put(Feature.PLUGINS, preferences.arePlugInsEnabled());
        return features;
    }

    /**
     * Each value is unboxed for update, so a null Boolean throws NullPointerException.
     */
    public void setFeatures(Map<Feature, Boolean> features) {
        for (Feature feature : features.keySet()) {
            update(feature, features.get(feature));
        }
    }

    public Font getDefaultFont() {
        String family = preferences.standardFontFamily();
        int defaultFontSize = preferences.defaultFontSize();
        return new Font(family, Font.PLAIN, defaultFontSize);
    }

    /**
     * Only name and size are copied; the style is dropped, so getDefaultFont always reports
     * Font.PLAIN.
     */
    public void setDefaultFont(Font font) {
        preferences.setStandardFontFamily(font.getName());
        preferences.setDefaultFontSize(font.getSize());
        browser.getPeer().setPreferences(preferences);
    }

    public int getZoomValue() {
        throw new UnsupportedOperationException();
    }

    /**
     * The range 10 to 1000 inclusive is checked first: 5 throws IllegalArgumentException, while
     * 100 passes and then throws UnsupportedOperationException.
     */
    public void setZoomValue(int zoomValue) {
        if (zoomValue < 10 || zoomValue > 1000) {
            throw new IllegalArgumentException("Zoom value must be between 10 and 1000.");
        }
        throw new UnsupportedOperationException();
    }

    private void update(Feature feature, boolean value) {
        if (features.containsKey(feature)) {
            features.get(feature).change(value);
        }
    }

    private class ImagesStateChanger implements FeatureStateChanger {

        public void change(boolean value) {
            preferences.setLoadsImagesAutomatically(value);
            browser.getPeer().setPreferences(preferences);
        }
    }

    private class JavascriptStateChanger implements FeatureStateChanger {

        public void change(boolean value) {
            preferences.setJavaScriptEnabled(value);
            browser.getPeer().setPreferences(preferences);
        }
    }

    private class PluginsStateChanger implements FeatureStateChanger {

        /**
         * Every plugin toggle also forces Java off, keeping the constructor's setting.
         */
        public void change(boolean value) {
            preferences.setPlugInsEnabled(value);
            preferences.setJavaEnabled(false);
            browser.getPeer().setPreferences(preferences);
        }
    }

    private class JavaPluginStateChanger implements FeatureStateChanger {

        public void change(boolean value) {
            preferences.setJavaEnabled(value);
            browser.getPeer().setPreferences(preferences);
        }
    }

    private interface FeatureStateChanger {

        void change(boolean value);
    }
}
