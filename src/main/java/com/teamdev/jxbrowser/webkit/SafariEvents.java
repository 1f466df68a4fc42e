/*
 * Pairs the UI delegate and the frame-load delegate of one engine and forwards each setting to
 * both. Either side may need to notify listeners, show a dialog or open a window, so the listeners
 * and creators are the same on both. Only the frame-load side takes the policy delegate.
 */
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.webkit.event.BrowserListener;
import com.teamdev.jxbrowser.webkit.events.FrameLoadEvents;
import com.teamdev.jxbrowser.webkit.events.UIEvents;

/**
 * The engine's two receivers of native callbacks, set up alike: both notify the same listeners
 * and use the same creators, since either may show a dialog or a window.
 */
class SafariEvents {

  private final UIEvents uiEvents = new UIEvents();
  private final FrameLoadEvents frameLoadEvents = new FrameLoadEvents();

  public void setEngine(SafariEngine engine) {
    uiEvents.setEngine(engine);
    frameLoadEvents.setEngine(engine);
  }

  public UIEvents getUIEvents() {
    return uiEvents;
  }

  public FrameLoadEvents getFrameLoadEvents() {
    return frameLoadEvents;
  }

  /**
   * A listener added here hears events from both sides; removal likewise goes to both.
   */
  public void addBrowserListener(BrowserListener listener) {
    uiEvents.addBrowserListener(listener);
    frameLoadEvents.addBrowserListener(listener);
  }

  public void removeBrowserListener(BrowserListener listener) {
    uiEvents.removeBrowserListener(listener);
    frameLoadEvents.removeBrowserListener(listener);
  }

  /**
   * Reads only the frame-load side; because add and remove here change both lists, the two match
   * as long as listeners are changed only through this class.
   */
  public BrowserListener[] getBrowserListeners() {
    return frameLoadEvents.getBrowserListeners();
  }

  public void setDialogCreator(DialogCreator dialogCreator) {
    uiEvents.setDialogCreator(dialogCreator);
    frameLoadEvents.setDialogCreator(dialogCreator);
  }

  public void setWindowCreator(WindowCreator windowCreator) {
    uiEvents.setWindowCreator(windowCreator);
    frameLoadEvents.setWindowCreator(windowCreator);
  }

  /**
   * The policy delegate lives on the frame-load side alone, and getWebPolicyDelegate reads it back
   * from there.
   */
  public void setWebPolicyDelegate(WebPolicyDelegate policyDelegate) {
    frameLoadEvents.setWebPolicyDelegate(policyDelegate);
  }

  public WebPolicyDelegate getWebPolicyDelegate() {
    return frameLoadEvents.getWebPolicyDelegate();
  }

  /**
   * Disposes both sides, the UI side first.
   */
  public void dispose() {
    uiEvents.dispose();
    frameLoadEvents.dispose();
  }
}
