/*
 * Stand-in for the AWT component that hosts a native WebView: a Swing component that paints the
 * WebKit stand-in's rendering of the view and takes its repaint and focus calls.
 */
package com.teamdev.jxbrowser.mac.cocoa.awt;

import com.teamdev.jxbrowser.webkit.webkit.WebKitHost;

import java.awt.Graphics;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

public class MyCocoaComponent extends JComponent {

    private static final Map<Long, MyCocoaComponent> components = new ConcurrentHashMap<Long, MyCocoaComponent>();

    private final long view;

    MyCocoaComponent(long view) {
        this.view = view;
        setFocusable(true);
        components.put(view, this);
    }

    /**
     * The component that shows the view, or null when it has none (or it was disposed).
     */
    public static MyCocoaComponent forView(long view) {
        return components.get(view);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (getWidth() > 0 && getHeight() > 0) {
            g.drawImage(WebKitHost.render(view, getWidth(), getHeight()), 0, 0, null);
        }
    }

    public void dispose() {
        components.remove(view);
    }
}
