package com.teamdev.jxbrowser.webkit.event;

/**
 * The HTTP status of a loaded page, or the error code of a failed load.
 */
public class StatusCode {

    /**
     * An HTTP status such as 200 for a loaded page, or the error code of a failed load.
     */
    private final long code;
    private final String description;

    public StatusCode(long code, String description) {
        this.code = code;
        this.description = description;
    }

    public long getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
