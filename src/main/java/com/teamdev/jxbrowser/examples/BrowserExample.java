/*
 * Runs a one-window demo: turns the argument into a URL, creates the browser through the factory,
 * and adds a listener that prints page details after each completed load. It then queues the frame
 * setup on the event dispatch thread and starts navigation.
 */
package com.teamdev.jxbrowser.examples;

import com.teamdev.jxbrowser.BrowserFactory;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.safari.SafariBrowser;
import com.teamdev.jxbrowser.webkit.event.BrowserAdapter;
import com.teamdev.jxbrowser.webkit.event.BrowserEvent;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows a browser in a window, loads the URL or file given as the argument and prints the
 * page's title, location and HTTP status code once it has loaded.
 */
public class BrowserExample {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("Usage: BrowserExample <url or file>");
            return;
        }
        File file = new File(args[0]);
        // An existing local path becomes a file URI, so a name like page.html loads that file; any
        // other argument is passed on unchanged as a URL.
        String url = file.exists() ? file.toURI().toString() : args[0];

        // The cast holds because the factory always constructs a SafariBrowser; getPeer then
        // reaches the engine to add its listener.
        final SafariBrowser browser = (SafariBrowser)BrowserFactory.createBrowser(BrowserType.Safari);
        browser.getPeer().addBrowserListener(new BrowserAdapter() {
            @Override
            public void onDownloadComplete(BrowserEvent event) {
                // Runs on an engine thread after every finished load, not only the first, so each
                // later navigation prints again.
                System.out.println("Title: " + browser.getTitle());
                System.out.println("Location: " + event.getLocation());
                System.out.println("Status code: " + event.getStatusCode().getCode());
            }
        });

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Browser");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(browser.getComponent());
                frame.setSize(800, 600);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
        // Called right after queuing the frame setup, so loading may begin before the window is
        // shown.
        browser.navigate(url);
    }
}
