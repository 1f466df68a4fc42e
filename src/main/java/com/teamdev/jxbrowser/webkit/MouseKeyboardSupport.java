/*
 * Turns page input into Swing input for one component. The constructor attaches a browser listener
 * to the engine; each completed download then attaches capture-phase DOM listeners to the document
 * element for eight event types. Each DOM event is unwrapped through the SafariEngine's DOM
 * factory and rewrapped as a mouse or keyboard event. Its fields are read on the calling thread
 * and turned into an AWT KeyEvent or MouseEvent, which is dispatched to the component later on the
 * event dispatch thread. The engine passed in must be a SafariEngine, because every DOM step casts
 * it.
 */
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.webkit.event.BrowserAdapter;
import com.teamdev.jxbrowser.webkit.event.BrowserEvent;
import com.teamdev.jxbrowser.webkit.event.BrowserListener;
import com.teamdev.jxbrowser.webkit.webkit.DOMElement;
import com.teamdev.jxbrowser.webkit.webkit.DOMEvent;
import com.teamdev.jxbrowser.webkit.webkit.DOMFactory;
import com.teamdev.jxbrowser.webkit.webkit.DOMKeyboardEvent;
import com.teamdev.jxbrowser.webkit.webkit.DOMMouseEvent;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Adds a mouse and keyboard support to the web browser.
 * This mechanism listens to DOM events and creates corresponding AWT events.
 * The AWT events are delivered then to the proper components and processed in a normal way.
 */
public class MouseKeyboardSupport implements EventListener {
  private static final Logger LOG = LoggerFactory.getLogger(MouseKeyboardSupport.class);

  /**
   * The same eight names are used for both registration and removal; any mouse type outside the
   * four handled in fireAWTEvent would be logged and dropped.
   */
  private static final String[] events = new String[]{
      "click",
      "dblclick",
      "mousedown",
      "mouseup",
      "mousemove",
      "keydown",
      "keyup",
      "keypress"
  };

  /**
   * Used as the source of each synthesized AWT event and as its dispatch target.
   */
  private final Component component;
  private final BrowserEngine engine;
  /**
   * Kept so that dispose removes exactly the instance that the constructor added.
   */
  private final BrowserListener listener;

  /**
   * Only the browser listener is attached here; DOM listeners are attached later, from
   * onDownloadComplete.
   */
  public MouseKeyboardSupport(Component component, BrowserEngine engine) {
    this.component = component;
    this.engine = engine;
    listener = new DownloadListener();
    this.engine.addBrowserListener(listener);
  }

  /**
   * Removes only the browser listener; DOM listeners are detached separately through
   * unregisterListeners.
   */
  public void dispose() {
    engine.removeBrowserListener(listener);
  }

  /**
   * Unwraps the document element to the native DOMElement before registering, and uses capture so
   * this listener receives the events during the capture phase.
   */
  private void registerListeners() {
    Element documentElement = engine.getDocument().getDocumentElement();
    DOMElement element = (DOMElement)((SafariEngine)engine).getDomFactory().unwrap(documentElement);
    for (String eventType : events) {
      engine.addEventListener(element, eventType, this, true);
    }
  }

  /**
   * Must use the same element, types, listener and capture flag as registerListeners, or the DOM
   * keeps the original registrations.
   */
  public void unregisterListeners() {
    Element documentElement = engine.getDocument().getDocumentElement();
    DOMElement element = (DOMElement)((SafariEngine)engine).getDomFactory().unwrap(documentElement);
    for (String eventType : events) {
      engine.removeEventListener(element, eventType, this, true);
    }
  }

  /**
   * Events that are neither mouse nor key events are ignored; both wrappers are rebuilt from the
   * native pointer so their type-specific getters are available.
   */
  public void handleEvent(Event event) {
    DOMFactory domFactory = ((SafariEngine)engine).getDomFactory();
    DOMEvent domEvent = (DOMEvent)domFactory.unwrap(event);
    if (domEvent.isMouseEvent()) {
      fireAWTEvent(new DOMMouseEvent(domEvent.getPointer(), domFactory));
    } else if (domEvent.isKeyEvent()) {
      fireAWTEvent(new DOMKeyboardEvent(domEvent.getPointer(), domFactory));
    }
  }

  /**
   * Everything is read from the DOM event before invokeLater, and only plain values are captured,
   * so the dispatch thread never touches the DOM wrapper.
   */
  private void fireAWTEvent(final DOMKeyboardEvent event) {
    final int id = initKeyId(event.getType());
    final long when = System.currentTimeMillis();
    final int modifiers = initKeyModifiers(event);
    final int awtKeyCode = initKeyCode(id, event.getKeyCode());
    final char awtKeyChar = initCharCode(event);
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        KeyEvent keyEvent = new KeyEvent(component, id, when, modifiers, awtKeyCode, awtKeyChar);
        // Derive the key char from the key code when none was given.
        if (awtKeyChar == '\0' && !keyEvent.isActionKey()) {
          // For example, if the key code is 65, the cast gives 'A'; it is lowered to 'a' unless
          // SHIFT_DOWN_MASK is set.
          char keyChar = (char)awtKeyCode;
          if (Character.isLetter(keyChar) && (modifiers & KeyEvent.SHIFT_DOWN_MASK) == 0) {
            keyChar = Character.toLowerCase(keyChar);
          }
          keyEvent.setKeyChar(keyChar);
        }
        // Keys the window uses for focus traversal go straight to the component's key listeners
        // and skip dispatchEvent.
        if (processFocusTraversalKeys(keyEvent)) {
          return;
        }
        component.dispatchEvent(keyEvent);
      }
    });
  }

  /**
   * Requires the component to sit inside a Window, because getWindowAncestor returns null
   * otherwise. It returns true when the keystroke is in the window's forward or backward traversal
   * set, after calling each key listener method that matches the event id.
   */
  private boolean processFocusTraversalKeys(KeyEvent event) {
    Window windowAncestor = SwingUtilities.getWindowAncestor(component);
    AWTKeyStroke keyStroke = AWTKeyStroke.getAWTKeyStrokeForEvent(event);
    boolean processForward = windowAncestor.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS).contains(keyStroke);
    boolean processBackward = windowAncestor.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS).contains(keyStroke);
    if (!processForward && !processBackward) {
      return false;
    }
    for (KeyListener listener : component.getKeyListeners()) {
      switch (event.getID()) {
        case KeyEvent.KEY_TYPED:
          listener.keyTyped(event);
          break;
        case KeyEvent.KEY_PRESSED:
          listener.keyPressed(event);
          break;
        case KeyEvent.KEY_RELEASED:
          listener.keyReleased(event);
          break;
      }
    }
    return true;
  }

  /**
   * Any type other than keydown or keyup, including keypress, becomes KEY_TYPED.
   */
  private int initKeyId(String type) {
    if (type.equals("keydown")) {
      return KeyEvent.KEY_PRESSED;
    } else if (type.equals("keyup")) {
      return KeyEvent.KEY_RELEASED;
    } else if (type.equals("keypress")) {
      return KeyEvent.KEY_TYPED;
    }
    return KeyEvent.KEY_TYPED;
  }

  /**
   * Builds extended modifier masks; for example, shift plus ctrl gives SHIFT_DOWN_MASK |
   * CTRL_DOWN_MASK, which is 64 | 128 = 192.
   */
  private int initKeyModifiers(DOMKeyboardEvent event) {
    int result = 0;
    if (event.getShiftKey()) {
      result |= InputEvent.SHIFT_DOWN_MASK;
    }
    if (event.getCtrlKey()) {
      result |= InputEvent.CTRL_DOWN_MASK;
    }
    if (event.getMetaKey()) {
      result |= InputEvent.META_DOWN_MASK;
    }
    if (event.getAltKey()) {
      result |= InputEvent.ALT_DOWN_MASK;
    }
    return result;
  }

  private int initKeyCode(int id, int keyCode) {
    if (KeyEvent.KEY_TYPED == id) {
      // Key typed events carry no key code.
      return 0;
    }
    // KeyCodesUtil signals a missing mapping with -1, and in that case the DOM key code is passed
    // through unchanged.
    int awtKeyCode = KeyCodesUtil.getAwtKeyCode(keyCode);
    if (awtKeyCode != -1) {
      return awtKeyCode;
    }
    return keyCode;
  }

  /**
   * A charCode of 0 becomes '\0', which the dispatch runnable reads as "no char given". Other
   * values are narrowed to char, keeping only the low 16 bits, so 0x1F600 becomes 0xF600.
   */
  private char initCharCode(DOMKeyboardEvent event) {
    long charCode = event.getCharCode();
    if (charCode == 0) {
      return '\0';
    }
    return (char)charCode;
  }

  /**
   * Both click and dblclick become MOUSE_CLICKED and differ only in click count; unknown types are
   * logged and produce no event.
   */
  private void fireAWTEvent(DOMMouseEvent event) {

    final int id;
    String type = event.getType();
    if (type.equals("click") || type.equals("dblclick")) {
      id = MouseEvent.MOUSE_CLICKED;
    } else if (type.equals("mousedown")) {
      id = MouseEvent.MOUSE_PRESSED;
    } else if (type.equals("mouseup")) {
      id = MouseEvent.MOUSE_RELEASED;
    } else if (type.equals("mousemove")) {
      id = MouseEvent.MOUSE_MOVED;
    } else {
      LOG.error("Unknown mouse event type " + type);
      return;
    }
    final long when = System.currentTimeMillis();
    int modifiers = 0;
    if (event.getShiftKey()) {
      modifiers |= InputEvent.SHIFT_DOWN_MASK;
    }
    if (event.getCtrlKey()) {
      modifiers |= InputEvent.CTRL_DOWN_MASK;
    }
    if (event.getMetaKey()) {
      modifiers |= InputEvent.META_DOWN_MASK;
    }
    if (event.getAltKey()) {
      modifiers |= InputEvent.ALT_DOWN_MASK;
    }
    // On a press, DOM button numbers 0, 1 and 2 map to the first, second and third AWT button
    // masks; a move reports 0 with no button down, and after a release the button is up.
    if (id == MouseEvent.MOUSE_PRESSED && event.getButton() == 0) {
      modifiers |= InputEvent.BUTTON1_DOWN_MASK;
    }
    if (id == MouseEvent.MOUSE_PRESSED && event.getButton() == 1) {
      modifiers |= InputEvent.BUTTON2_DOWN_MASK;
    }
    if (id == MouseEvent.MOUSE_PRESSED && event.getButton() == 2) {
      modifiers |= InputEvent.BUTTON3_DOWN_MASK;
    }
    final int finalModifiers = modifiers;
    final int x = event.getClientX();
    final int y = event.getClientY();

    // Press, release and move events carry a click count of 0.
    int clickCount = 0;
    if ("click".equals(event.getType())) {
      clickCount = 1;
    } else if ("dblclick".equals(event.getType())) {
      clickCount = 2;
    }
    final int finalClickCount = clickCount;
    
    // DOMMouseEvent's button is 0-based, but mouse event's button is 1-based.
    final int button;
    // Any DOM button value other than 0, 1 or 2 maps to NOBUTTON.
    if (event.getButton() == 0) {
      button = MouseEvent.BUTTON1;
    } else if (event.getButton() == 1) {
      button = MouseEvent.BUTTON2;
    } else if (event.getButton() == 2) {
      button = MouseEvent.BUTTON3;
    } else {
      button = MouseEvent.NOBUTTON;
    }
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Client coordinates are used unchanged as component coordinates, and popupTrigger is
        // always false.
        MouseEvent mouseEvent = new MouseEvent(component, id, when, finalModifiers,
                x, y, finalClickCount, false, button);
        component.dispatchEvent(mouseEvent);
      }
    });
  }

  /**
   * Runs on every completed download, so DOM listeners are attached to each newly loaded document.
   */
  private class DownloadListener extends BrowserAdapter {
    @Override
    public void onDownloadComplete(BrowserEvent event) {
      registerListeners();
    }
  }
}
