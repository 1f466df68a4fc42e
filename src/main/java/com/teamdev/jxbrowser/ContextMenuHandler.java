package com.teamdev.jxbrowser;

/**
 * Handles a page's context menu. The Safari browser does not support it.
 */
public interface ContextMenuHandler {
}
