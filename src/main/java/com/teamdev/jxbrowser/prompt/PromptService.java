package com.teamdev.jxbrowser.prompt;

/**
 * Shows the dialogs that pages ask for. Set it with
 * {@link com.teamdev.jxbrowser.BrowserServices#setPromptService(PromptService)}.
 */
public interface PromptService {

    /**
     * The page waits until this returns.
     */
    void alertRequested(DialogParams params);

    /**
     * OK confirms and CANCEL declines.
     */
    CloseStatus confirmationRequested(DialogParams params);

    /**
     * On OK, the entered text is the value set on the params.
     */
    CloseStatus promptRequested(PromptDialogParams params);

    /**
     * Asks whether to load a site whose certificate is not trusted; OK loads it.
     */
    CloseStatus badCertificateRequested(DialogParams params);
}
