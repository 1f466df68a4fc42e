package com.teamdev.jxbrowser.prompt;

/**
 * How the user closed a dialog.
 */
public enum CloseStatus {
    /**
     * Also the answer given to alerts, confirmations and prompts when no prompt service is set.
     */
    OK,
    CANCEL
}
