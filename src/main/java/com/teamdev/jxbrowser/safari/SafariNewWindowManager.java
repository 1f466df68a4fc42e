package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.webkit.Safari;
import com.teamdev.jxbrowser.webkit.WebBrowserWindow;
import com.teamdev.jxbrowser.webkit.WindowCreator;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Opens the windows that pages ask for (window.open, target="_blank") in frames of their own,
 * each showing a new browser around the engine that the page created.
 */
final class SafariNewWindowManager {

    private SafariNewWindowManager() {
    }

    static void register(SafariBrowser browser) {
        // Every window a page opens gets the same creator, through the constructor of the new
        // SafariBrowser, so windows opened from those windows work too.
        browser.getPeer().setWindowCreator(new WindowCreator() {
            public WebBrowserWindow createWindow() {
                // Never null, so every request shows a window.
                return new BrowserWindow();
            }
        });
    }

    /**
     * Runs on the event dispatch thread, as the engine calls it.
     */
    private static class BrowserWindow implements WebBrowserWindow {

        private final JFrame frame = new JFrame();
        /**
         * Set by createWindow, which has to run before disposeWindow.
         */
        private SafariBrowser browser;

        public void createWindow(Safari safari) {
            // This constructor registers the new browser here too, so its pages can open windows.
            browser = new SafariBrowser(safari);
            frame.getContentPane().add(browser.getComponent(), BorderLayout.CENTER);
            // used until the page sets the window's frame
            frame.setSize(800, 600);
            // A window closed by the user goes through disposeWindow, so its browser is released
            // as well.
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    disposeWindow();
                }
            });
        }

        public void setVisible(boolean visible) {
            frame.setVisible(visible);
        }

        public void setBounds(Rectangle bounds) {
            frame.setBounds(bounds);
        }

        public void disposeWindow() {
            // The frame alone would leave the browser's engine alive; both are released.
            frame.dispose();
            browser.dispose();
        }
    }
}
