package com.fennenor.app.events;

/**
 * Posted when the backend rejects the session (header code 1).
 */
public class ErrorAuthEvent {

    /**
     * The description from the response header.
     */
    public final String message;

    public ErrorAuthEvent(String message) {
        this.message = message;
    }
}
