/*
 * Checks the script bridge, the DOM view and input forwarding on a browser that has loaded a small
 * page, with a paragraph p, before each test. Listener results arrive on other threads and are
 * collected in got, which waitGot polls. Scripts return strings, and Java functions registered
 * with the browser receive JavaScript numbers as doubles.
 */
package com.teamdev.jxbrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class ScriptDomInputTest extends BrowserTestSupport {

    private final List<String> got = new CopyOnWriteArrayList<String>();

    @BeforeEach
    public void open() {
        pages.put("/a", "<html><head><title>T</title></head><body><p id='p' class='c'>Hi <b>you</b></p></body></html>");
        createBrowser();
        load("/a");
    }

    /**
     * Builds and shows a frame on the Swing event thread and waits until that is done. The first
     * component fills the centre, and any further ones go north. The one-element array carries the
     * frame out of the anonymous Runnable.
     */
    static JFrame show(final Component... parts) throws Exception {
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new JFrame();
                for (int i = 0; i < parts.length; i++) {
                    frame[0].add(parts[i], i == 0 ? BorderLayout.CENTER : BorderLayout.NORTH);
                }
                frame[0].setSize(400, 300);
                frame[0].setVisible(true);
            }
        });
        return frame[0];
    }

    private void waitGot(final int size) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return got.size() >= size;
            }
        });
    }

    @Test
    public void executeScript() {
        // Results come back as strings, so 1+2 gives "3".
        assertEquals("3", browser.executeScript("1+2"));
        assertEquals("T", browser.executeScript("document.title"));
    }

    @Test
    public void registerFunction() {
        browser.registerFunction("f", new BrowserFunction() {
            public Object invoke(Object... args) {
                // The number 2 arrives as a Double and prints as 2.0; the page then appends !,
                // giving "2.0|b!".
                return args[0] + "|" + args[1];
            }
        });
        assertEquals("2.0|b!", browser.executeScript("f(2, 'b') + '!'"));
    }

    @Test
    public void getDocument() {
        Element p = browser.getDocument().getElementById("p");
        assertEquals("c", p.getAttribute("class"));
        // Text content includes the text of child elements, so the bold "you" is part of it.
        assertEquals("Hi you", p.getTextContent());
    }

    @Test
    public void addAndRemoveEventListener() throws Exception {
        Element p = browser.getDocument().getElementById("p");
        EventListener listener = new EventListener() {
            public void handleEvent(Event event) {
                got.add(event.getType());
            }
        };
        String click = "document.getElementById('p').click()";
        // The listener is registered through the engine; removing it with the same arguments must
        // stop later clicks from reaching it.
        safari().addEventListener(p, "click", listener, false);
        browser.executeScript(click);
        waitGot(1);
        safari().removeEventListener(p, "click", listener, false);
        browser.executeScript(click);
        // The fixed sleep gives a listener that was wrongly kept time to fire before the single
        // recorded click is checked.
        Thread.sleep(300);
        assertEquals("[click]", got.toString());
    }

    @Test
    public void nullEventListenerArgumentsThrow() {
        final Element p = browser.getDocument().getElementById("p");
        final EventListener listener = new EventListener() {
            public void handleEvent(Event event) {
            }
        };
        // Each row nulls one of node, type and listener, and every row is tried with both add and
        // remove, six cases in all.
        for (final Object[] args : new Object[][]{{null, "click", listener}, {p, null, listener}, {p, "click", null}}) {
            for (final boolean add : new boolean[]{true, false}) {
                assertThrows(NullPointerException.class, new Executable() {
                    public void execute() {
                        if (add) {
                            safari().addEventListener((Node)args[0], (String)args[1], (EventListener)args[2], false);
                        } else {
                            safari().removeEventListener((Node)args[0], (String)args[1], (EventListener)args[2], false);
                        }
                    }
                });
            }
        }
    }

    @Test
    public void pageInputReachesSwingListeners() throws Exception {
        Component component = browser.getComponent();
        component.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                got.add(e.getID() + " " + e.getX() + "," + e.getY() + " " + e.getClickCount() + " " + e.getButton());
            }
        });
        component.addMouseMotionListener(new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                got.add(e.getID() + " " + e.getModifiersEx());
            }
        });
        component.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                got.add(e.getID() + " " + e.getKeyCode());
            }
        });
        JFrame frame = show(component);
        // The events are synthetic DOM events dispatched on the body, and the test expects each
        // one to reach the component's Swing listeners as the matching Swing event. Key codes 13,
        // 9 and 93 are expected to arrive as Enter, Tab and Meta.
        browser.executeScript("var b = document.body;"
                + "b.dispatchEvent(new MouseEvent('click', {bubbles: true, clientX: 30, clientY: 40, button: 0}));"
                + "b.dispatchEvent(new MouseEvent('mousemove', {bubbles: true, button: 0}));"
                + "b.dispatchEvent(new KeyboardEvent('keydown', {bubbles: true, keyCode: 13}));"
                + "b.dispatchEvent(new KeyboardEvent('keydown', {bubbles: true, keyCode: 9}));"
                + "b.dispatchEvent(new KeyboardEvent('keydown', {bubbles: true, keyCode: 93}))");
        waitGot(5);
        // The click coordinates 30,40 come from clientX and clientY, the click count is 1, and DOM
        // button 0 maps to BUTTON1; the move carries no modifiers.
        assertEquals("[" + MouseEvent.MOUSE_CLICKED + " 30,40 1 " + MouseEvent.BUTTON1 + ", " + MouseEvent.MOUSE_MOVED + " 0, "
                + KeyEvent.KEY_PRESSED + " " + KeyEvent.VK_ENTER + ", " + KeyEvent.KEY_PRESSED + " " + KeyEvent.VK_TAB
                + ", " + KeyEvent.KEY_PRESSED + " " + KeyEvent.VK_META + "]",
                got.toString());
        // Disposing the frame releases the window the test opened.
        frame.dispose();
    }
}
