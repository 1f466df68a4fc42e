/*
 * Checks how page script drives windows. window.open must create a visible JFrame whose only
 * content is a Safari showing /b, and that popup's moveTo, resizeTo and close must act on the
 * frame. window.focus must pull keyboard focus into the browser, and the context-menu setting
 * decides whether a dispatched contextmenu event has its default prevented. Every test starts from
 * open(), which loads /a. Changes that happen later are awaited with the inherited waitFor.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.webkit.Safari;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class WindowsTest extends BrowserTestSupport {

    @BeforeEach
    public void open() {
        // /a links to /b with target _blank; the popup test reads /b's title, B.
        pages.put("/a", "<html><body><a id='a' href='/b' target='_blank'>b</a></body></html>");
        pages.put("/b", "<html><head><title>B</title></head></html>");
        createBrowser();
        load("/a");
    }

    /** The browser of the visible window that shows /b. */
    private Safari popup() {
        // A one-element array lets the anonymous Callable hand back the Safari it finds.
        final Safari[] found = new Safari[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Looks for a visible JFrame whose first content component is a ready Safari at
                // /b; answering false keeps waitFor waiting until such a window exists.
                for (Frame frame : Frame.getFrames()) {
                    if (frame.isVisible() && frame instanceof JFrame) {
                        Component[] parts = ((JFrame)frame).getContentPane().getComponents();
                        if (parts.length > 0 && parts[0] instanceof Safari && ((Safari)parts[0]).isReady()
                                && url("/b").equals(((Safari)parts[0]).getLocationURL())) {
                            found[0] = (Safari)parts[0];
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    @Test
    public void windowOpenMoveResizeAndClose() throws Exception {
        // Shows the browser in a frame with a button; the frame is disposed at the end of the
        // test.
        JFrame frame = ScriptDomInputTest.show(browser.getComponent(), new JButton("above"));
        browser.executeScript("window.open('/b')");
        final Safari popup = popup();
        final Window window = SwingUtilities.getWindowAncestor(popup);
        assertEquals("B", popup.executeScript("document.title"));
        // moveTo and resizeTo act on the enclosing window, so its bounds must become x 10, y 20,
        // width 300, height 200.
        popup.executeScript("moveTo(10, 20); resizeTo(300, 200)");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.getBounds().equals(new Rectangle(10, 20, 300, 200));
            }
        });
        // resizeTo(0, 0) must not leave an empty window; instead the window takes the opener
        // component's on-screen location and size.
        popup.executeScript("resizeTo(0, 0)");
        final Component opener = browser.getComponent();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.getBounds().equals(new Rectangle(opener.getLocationOnScreen(), opener.getSize()));
            }
        });
        // close() must hide the window, release its peer so it is no longer displayable, and
        // dispose the popup browser.
        popup.executeScript("close()");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !window.isVisible() && !window.isDisplayable() && popup.isDisposed();
            }
        });
        frame.dispose();
    }

    @Test
    public void pageFocusMovesKeyboardFocus() throws Exception {
        final JButton button = new JButton("x");
        JFrame frame = ScriptDomInputTest.show(browser.getComponent(), button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Focus is requested on every check until the button owns it, so the test starts
                // with focus outside the browser.
                button.requestFocus();
                return button.isFocusOwner();
            }
        });
        // The page's focus() must move the keyboard focus owner to a descendant of the Safari
        // component.
        browser.executeScript("focus()");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Safari)browser.getComponent()).isAncestorOf(
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
            }
        });
        frame.dispose();
    }

    @Test
    public void contextMenuDefaultPreventedOnlyWhenDisallowed() {
        // dispatchEvent answers false when the default was prevented, and executeScript returns
        // that result as the string "true" or "false".
        String script = "document.body.dispatchEvent(new MouseEvent('contextmenu', {bubbles: true, cancelable: true}))";
        assertEquals("true", browser.executeScript(script));
        // With the context menu disallowed, the dispatched event has its default prevented, so the
        // same script now answers "false".
        safari().getProperties().setAllowContextMenu(false);
        assertEquals("false", browser.executeScript(script));
    }
}
