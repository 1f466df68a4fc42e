package com.teamdev.jxbrowser.security;

/**
 * What to do about a security problem: go on, ask the user (through the prompt service), or stop.
 */
public enum HttpSecurityAction {
    CONTINUE,
    /**
     * A null answer from HttpSecurityHandler also counts as this.
     */
    DEFAULT,
    CANCEL
}
