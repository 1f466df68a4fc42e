package com.teamdev.jxbrowser.webkit.events;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.Safari;
import com.teamdev.jxbrowser.webkit.WebBrowserInputDialog;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;

import java.awt.EventQueue;
import java.awt.Rectangle;

/**
 * The web view's UI delegate: the native side calls these on the main message loop. The
 * context parameter is the view.
 */
public class UIEvents extends Events {

    /**
     * Locks the engine until the alert is closed.
     */
    public void runJavaScriptAlertPanelWithMessage(long context, long messageRef) {
        // The native string is converted before the alert is shown; the engine waits until
        // showAlert returns.
        showAlert(toJavaString(messageRef));
    }

    /**
     * Locks the engine until the confirmation is closed; then the answer is
     * {@link #confirmPanelResult()}.
     */
    public void runJavaScriptConfirmPanelWithMessage(long context, long messageRef) {
        // The answer is read afterwards through confirmPanelResult, not returned from here.
        showConfirmation(toJavaString(messageRef));
    }

    /**
     * Locks the engine until the prompt is closed; then the answer is
     * {@link #textInputPanelResult()}.
     */
    public void runJavaScriptTextInputPanelWithPrompt(long context, long promptRef, long defaultTextRef) {
        showPrompt(toJavaString(promptRef), toJavaString(defaultTextRef));
    }

    /**
     * Whether the last dialog was closed with OK; false when no dialog was shown.
     */
    public boolean confirmPanelResult() {
        // Without a last result, when no dialog has been shown, the answer is not confirmed.
        DialogResult result = getLastDialogResult();
        return result != null && result.getAction() == DialogAction.OK;
    }

    /**
     * The text entered in the last prompt, or null when it was not closed with OK.
     */
    public String textInputPanelResult() {
        // Only OK yields text, so a canceled prompt answers null rather than its default text.
        if (!confirmPanelResult()) {
            return null;
        }
        // Has to follow a prompt: the last dialog is cast to an input dialog, and a dialog of any
        // other kind throws ClassCastException.
        return ((WebBrowserInputDialog)getLastDialogResult().getDialog()).getValue();
    }

    /**
     * Creates the view of a window that the page opens and answers it; the request is loaded
     * into it by the native side.
     */
    public long createWebViewWithRequest(long context, long requestRef) {
        // The view is created here, on the main message loop. Its window is shown before the
        // pointer is answered, and the native side then loads the request into the view.
        Safari safari = new Safari();
        showWindow(safari);
        return safari.getNativePeer();
    }

    public void webViewShow(long context) {
        showWebView();
    }

    public void webViewClose(long context) {
        disposeWebView();
    }

    public void setFrame(long context, int x, int y, int width, int height) {
        // final so that the Runnable can capture it.
        final Rectangle rectangle = new Rectangle(x, y, width, height);
        // The resize runs later on the event dispatch thread, so this native callback does not
        // wait for Swing.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                updateWebViewSize(rectangle, false);
            }
        });
    }

    public void setStatusText(long context, long textRef) {
        fireStatusChanged(toJavaString(textRef));
    }

    public boolean contextMenuItemsForElement(long context) {
        // Answers whether the engine may show its context menu.
        return canShowContextMenu();
    }

    /**
     * Locks the engine until the component has requested the focus.
     */
    public void makeFirstResponder(long context) {
        // The native side waits until this returns.
        requestFocusInWindow();
    }

    private static String toJavaString(long stringRef) {
        // Reads the native string as UTF-8.
        return new NSString(new Pointer.Void(stringRef)).UTF8String().getValue();
    }
}
