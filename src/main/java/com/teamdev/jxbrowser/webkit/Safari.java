/*
 * Embeds a native WebKit view in a Swing component and forwards most browser calls to an engine
 * field. The constructor creates a SafariEngine, hands it this component, starts mouse and
 * keyboard translation, and then builds the native child from the engine's view pointer on the
 * main message loop. While the component sits in a modal dialog, a timer drives the engine's run
 * loop. Dispose releases the native child, the input support and the engine, then swaps in a
 * DeadEngine so later calls throw.
 */
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.mac.cocoa.awt.CocoaComponentFactory;
import com.teamdev.jxbrowser.mac.cocoa.awt.MyCocoaComponent;
import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.webkit.event.BrowserListener;
import com.teamdev.jxbrowser.webkit.webkit.WebPreferences;
import com.teamdev.jxdesktop.macosx.MainMessageLoop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;

public class Safari extends JComponent implements WebBrowser {

  /**
   * Created only by addNotify inside a modal dialog, and cancelled by removeNotify.
   */
  private Timer timer;
  /**
   * Volatile because the timer thread reads it while dispose may replace it on another thread.
   */
  private volatile BrowserEngine engine;
  private final MouseKeyboardSupport mouseKeyboardSupport;
  /**
   * Assigned inside invokeAndWait, so it is already set when the constructor adds it to the
   * layout.
   */
  private Component component;

  public Safari() {
    // The engine must exist before getNativePeer runs below, because that method reads the
    // engine's view pointer.
    engine = new SafariEngine();
    engine.setComponent(this);
    mouseKeyboardSupport = new MouseKeyboardSupport(this, engine);

    // Blocks until the native component is created on the main message loop.
    MainMessageLoop.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        component = CocoaComponentFactory.create(getNativePeer());
      }
    });
    setLayout(new BorderLayout());
    add(component, BorderLayout.CENTER);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The containing window is only known after addNotify, so the modal check happens here.
    activateTimerForNativeLoop();
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    deactivateTimerForNativeLoop();
  }

  @Override
  public void setName(String name) {
    super.setName(name);
    component.setName(name);
  }

  /**
   * If the browser is placed on a modal dialog, runs the native loop every 400 ms.
   */
  private void activateTimerForNativeLoop() {
    Window window = SwingUtilities.windowForComponent(this);
    // Ticks start immediately and repeat every 400 ms on the Timer's own thread; the task cancels
    // itself once dispose has replaced the engine.
    if (engine instanceof SafariEngine && window instanceof Dialog && ((Dialog)window).isModal()) {
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (engine instanceof SafariEngine) {
            ((SafariEngine)engine).runLoop();
          } else {
            cancel();
          }
        }
      }, 0, 400);
    }
  }

  /**
   * The field is not cleared, so a later addNotify simply replaces it with a new timer.
   */
  private void deactivateTimerForNativeLoop() {
    if (timer != null) {
      timer.cancel();
    }
  }

  public void setParentComponent(Component parent) {
    engine.setParentComponent(parent);
  }

  public void navigate(String url) {
    // Passes null post data and cache policy 0 down to the three-argument overload.
    navigate(url, null);
  }

  public void navigate(String url, String postData) {
    navigate(url, postData, 0);
  }

  public void navigate(String url, String postData, int cachePolicy) {
    engine.navigate(url, postData, cachePolicy);
  }

  public String executeScript(String script) {
    return engine.executeScript(script);
  }

  public String getLocationURL() {
    return engine.getLocationURL();
  }

  public void setHTML(String html, String baseUrl) {
    engine.setHTML(html, baseUrl);
  }

  public String getHTML() {
    return engine.getHTML();
  }

  public String getTextContent() {
    return engine.getTextContent();
  }

  public void stop() {
    engine.stop();
  }

  public void reload() {
    engine.reload();
  }

  public void goBack() {
    engine.goBack();
  }

  public void goForward() {
    engine.goForward();
  }

  public boolean canGoBack() {
    return engine.canGoBack();
  }

  public boolean canGoForward() {
    return engine.canGoForward();
  }

  /**
   * The order matters: MouseKeyboardSupport must remove its listener while the engine is still
   * live, because a DeadEngine would throw. Calling dispose a second time does nothing.
   */
  public void dispose() {
    if (!isDisposed()) {
      if(component instanceof MyCocoaComponent) {
        ((MyCocoaComponent)component).dispose();
      }
      mouseKeyboardSupport.dispose();
      engine.dispose();
      engine = new DeadEngine();
    }
  }

  public boolean isDisposed() {
    // Uses a type check because DeadEngine.isDisposed itself throws.
    return engine instanceof DeadEngine;
  }

  public Component getComponent() {
    // Returns this wrapper, not the native child component.
    return this;
  }

  @Override
  public void requestFocus() {
    if (engine instanceof SafariEngine) {
      ((SafariEngine)engine).requestFocus();
    }
  }

  public void addBrowserListener(BrowserListener listener) {
    engine.addBrowserListener(listener);
  }

  public void removeBrowserListener(BrowserListener listener) {
    engine.removeBrowserListener(listener);
  }

  public BrowserListener[] getBrowserListeners() {
    return engine.getBrowserListeners();
  }

  public void setDialogCreator(DialogCreator dialogCreator) {
    engine.setDialogCreator(dialogCreator);
  }

  public void setWindowCreator(WindowCreator windowCreator) {
    engine.setWindowCreator(windowCreator);
  }

  @Override
  public void setWebPolicyDelegate(WebPolicyDelegate policyDelegate) {
    engine.setWebPolicyDelegate(policyDelegate);
  }

  @Override
  public WebPolicyDelegate getWebPolicyDelegate() {
    return engine.getWebPolicyDelegate();
  }

  public Properties getProperties() {
    return engine.getProperties();
  }

  public Document getDocument() {
    return engine.getDocument();
  }

  public Image toImage() {
    return engine.toImage();
  }

  public Image toImage(Dimension size) {
    return engine.toImage(size);
  }

  public WebPreferences getPreferences() {
    return engine.getPreferences();
  }

  public void setPreferences(WebPreferences preferences) {
    engine.setPreferences(preferences);
  }

  public void setWebBrowserWindow(WebBrowserWindow browserWindow) {
    engine.setWebBrowserWindow(browserWindow);
  }

  public long getNativePeer() {
    return engine.getNSView();
  }

  public void setUserAgent(String userAgent) {
    engine.setUserAgent(userAgent);
  }

  public void addEventListener(Node node, String type, EventListener listener, boolean useCapture) {
    engine.addEventListener(node, type, listener, useCapture);
  }

  public void removeEventListener(Node node, String type, EventListener listener, boolean useCapture) {
    engine.removeEventListener(node, type, listener, useCapture);
  }

  /**
   * Package-private, so only code in this package can dispatch DOM events.
   */
  boolean dispatchEvent(Node node, Event evt) throws EventException {
    return engine.dispatchEvent(node, evt);
  }

  public boolean isReady() {
    return engine.isReady();
  }

  /**
   * For the name foo, the script defines window.foo as a function that returns
   * window.JavaScriptJavaBridge.callJavaFunction_withArguments_("foo", arguments). The name is
   * inserted unescaped, so it must be a valid JavaScript identifier. The Java side is registered
   * with the bridge only after the script has run.
   */
  public void registerFunction(String name, SafariBrowserFunction function) {
    executeScript("window." + name + " = function " + name + "() {\n" +
        "    return window.JavaScriptJavaBridge.callJavaFunction_withArguments_(\"" + name + "\", arguments);\n" +
        "}");
    engine.getJavaScriptJavaBridge().registerFunction(name, function);
  }

  public void removeAllCache() {
    engine.removeAllCache();
  }

  /**
   * After disposal this throws its own message instead of delegating to the engine.
   */
  public boolean print() {
    if (engine instanceof SafariEngine) {
      return ((SafariEngine)engine).print();
    }
    throw new IllegalStateException("Engine is already disposed.");
  }

  public void setDownloadHandler(DownloadHandler handler) {
    engine.setDownloadHandler(handler);
  }

  public DownloadHandler getDownloadHandler() {
    return engine.getDownloadHandler();
  }
}
