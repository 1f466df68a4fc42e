/*
 * Stand-in for WebKit's WebPreferences: the object behind the handle is a view's settings record,
 * shared by every WebPreferences that wraps the handle; the engine stand-in reads it at each load
 * and when it renders.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;

public class WebPreferences extends Id {

    public WebPreferences(Pointer pointer) {
        super(pointer);
    }

    public boolean canLoadsImagesAutomatically() {
        return values().images;
    }

    public void setLoadsImagesAutomatically(boolean enabled) {
        values().images = enabled;
    }

    public boolean isJavaScriptEnabled() {
        return values().javaScript;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        values().javaScript = enabled;
    }

    public boolean arePlugInsEnabled() {
        return values().plugIns;
    }

    public void setPlugInsEnabled(boolean enabled) {
        values().plugIns = enabled;
    }

    public void setJavaEnabled(boolean enabled) {
        values().java = enabled;
    }

    public String standardFontFamily() {
        return values().fontFamily;
    }

    public void setStandardFontFamily(String family) {
        values().fontFamily = family;
    }

    public int defaultFontSize() {
        return values().fontSize;
    }

    public void setDefaultFontSize(int size) {
        values().fontSize = size;
    }

    private Values values() {
        return (Values)object();
    }

    /**
     * The settings, with WebKit's defaults.
     */
    static final class Values {
        volatile boolean images = true;
        volatile boolean javaScript = true;
        volatile boolean plugIns = true;
        volatile boolean java = true;
        volatile String fontFamily = "Times";
        volatile int fontSize = 16;
    }
}
