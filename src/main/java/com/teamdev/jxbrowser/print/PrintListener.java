package com.teamdev.jxbrowser.print;

import java.util.EventListener;

/**
 * Follows a print job: started, then either finished or canceled.
 */
public interface PrintListener extends EventListener {

    /**
     * Called first; then exactly one of finished or canceled follows.
     */
    void started(PrintEvent event);

    void finished(PrintEvent event);

    void canceled(PrintEvent event);
}
