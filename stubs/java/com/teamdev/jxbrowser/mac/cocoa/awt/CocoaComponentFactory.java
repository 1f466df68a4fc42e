/*
 * Stand-in for the factory that embeds a native Cocoa view in an AWT hierarchy.
 */
package com.teamdev.jxbrowser.mac.cocoa.awt;

public final class CocoaComponentFactory {

    private CocoaComponentFactory() {
    }

    public static MyCocoaComponent create(long view) {
        return new MyCocoaComponent(view);
    }
}
