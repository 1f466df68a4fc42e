/*
 * Immutable record of one page event with title, status text, location and status code; each
 * listener method reads the fields that its kind of event fills.
 */
package com.teamdev.jxbrowser.webkit.event;

/**
 * A page event; the values that do not apply to the event are null.
 */
public class BrowserEvent {

    private final String title;
    private final String statusText;
    private final String location;
    private final StatusCode statusCode;

    /**
     * Title-only form: status text, location and status code are left null.
     */
    public BrowserEvent(String title) {
        this(title, null, null, null);
    }

    public BrowserEvent(String title, String statusText, String location, StatusCode statusCode) {
        this.title = title;
        this.statusText = statusText;
        this.location = location;
        this.statusCode = statusCode;
    }

    public String getTitle() {
        return title;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getLocation() {
        return location;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}
