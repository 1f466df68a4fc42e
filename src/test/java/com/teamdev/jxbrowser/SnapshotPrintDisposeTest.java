/*
 * Checks three browser features on a one-page site: rendering to an image, printing, and dispose.
 * For rendering, ink may appear only near the top text line, at full size and at half size. For
 * printing, the page text is written to the file named by a system property, and listener events
 * follow success and failure. For dispose, one event fires and later calls throw. Each test starts
 * with loadPage, which fills the inherited page table, creates the browser and loads /a.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.events.DisposeEvent;
import com.teamdev.jxbrowser.events.DisposeListener;
import com.teamdev.jxbrowser.print.PrintEvent;
import com.teamdev.jxbrowser.print.PrintListener;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class SnapshotPrintDisposeTest extends BrowserTestSupport {

    private void loadPage() {
        // /a is a single short line of text, so every non-white pixel in a rendering should fall
        // in the top rows.
        pages.put("/a", "<html><head><title>Print A</title></head><body>Hello world</body></html>");
        createBrowser();
        load("/a");
    }

    @Test
    public void toImage() {
        loadPage();
        // The 300x200 size fixes what the images must measure: toImage(false) must give 300x200
        // and the Dimension(150, 100) request half that, so scale 1 checks images[0] and scale 2
        // checks images[1].
        browser.getComponent().setSize(300, 200);
        Image[] images = {browser.toImage(false), browser.toImage(new Dimension(150, 100))};
        for (int scale = 1; scale <= 2; scale++) {
            BufferedImage picture = (BufferedImage)images[scale - 1];
            assertEquals(300 / scale, picture.getWidth());
            assertEquals(200 / scale, picture.getHeight());
            int text = 0;
            // At scale 2 the loops cover 150x100 pixels and the ink limit becomes 40 / 2 = 20
            // rows.
            for (int y = 0; y < 200 / scale; y++) {
                for (int x = 0; x < 300 / scale; x++) {
                    // Any pixel other than opaque white counts as ink and must lie above the
                    // limit; the text > 20 check makes a blank image fail.
                    if (picture.getRGB(x, y) != 0xFFFFFFFF) {
                        assertTrue(y < 40 / scale, "ink below the text line");
                        text++;
                    }
                }
            }
            assertTrue(text > 20);
        }
    }

    @Test
    public void print() throws Exception {
        loadPage();
        final List<String> steps = new ArrayList<String>();
        PrintListener listener = new PrintListener() {
            public void started(PrintEvent event) {
                steps.add("started");
            }

            public void finished(PrintEvent event) {
                steps.add("finished");
            }

            public void canceled(PrintEvent event) {
                steps.add("canceled");
            }
        };
        // The printer output goes to this temp file because webkit.printer.file names it;
        // deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("print", ".txt");
        file.deleteOnExit();
        System.setProperty("webkit.printer.file", file.getPath());
        try {
            // With the property set, print must succeed and the file must hold exactly the body
            // text; the listener run here records started and finished.
            assertTrue(safari().print());
            assertEquals("Hello world", new String(Files.readAllBytes(file.toPath()), "UTF-8").trim());
            browser.print(listener);
        } finally {
            // Clearing the property in finally keeps a failed assertion from leaving it set for
            // later tests.
            System.clearProperty("webkit.printer.file");
        }
        // Without the property, print answers false and the second listener run records started
        // then canceled, giving the four steps checked below.
        assertFalse(safari().print());
        browser.print(listener);
        assertEquals(Arrays.asList("started", "finished", "started", "canceled"), steps);
    }

    @Test
    public void dispose() {
        loadPage();
        final List<DisposeEvent> events = new ArrayList<DisposeEvent>();
        browser.addDisposeListener(new DisposeListener() {
            public void browserDisposed(DisposeEvent event) {
                events.add(event);
            }
        });
        browser.dispose();
        assertTrue(browser.isDisposed());
        assertEquals(1, events.size());
        assertSame(browser, events.get(0).getSource());
        // After dispose, each call must throw IllegalStateException; fail() catches a call that
        // returns instead.
        try {
            browser.navigate(url("/a"));
            fail();
        } catch (IllegalStateException e) {
        }
        try {
            browser.getContent();
            fail();
        } catch (IllegalStateException e) {
        }
        try {
            safari().print();
            fail();
        } catch (IllegalStateException e) {
        }
        // A second dispose must not notify the listener again, so the count stays at 1.
        browser.dispose();
        assertEquals(1, events.size());
    }
}
