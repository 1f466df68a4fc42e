package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.prompt.PromptService;

/**
 * Services shared by all browsers.
 */
public final class BrowserServices {

    /**
     * Created once, when the class loads, and shared by every browser.
     */
    private static final BrowserServices INSTANCE = new BrowserServices();

    /**
     * volatile, so a service set on one thread is seen by engine callbacks running on other
     * threads.
     */
    private volatile PromptService promptService;

    private BrowserServices() {
    }

    public static BrowserServices getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the service that shows the pages' dialogs, or null when none is set: then alerts,
     * confirmations and prompts are answered with OK, and untrusted certificates are refused.
     */
    public PromptService getPromptService() {
        return promptService;
    }

    public void setPromptService(PromptService promptService) {
        this.promptService = promptService;
    }
}
