package com.fennenor.app.events;

/**
 * Posted when the user must complete the extra registration (header code 5004).
 */
public class ExtraRegisterRequiedEvent {

    /**
     * The description from the response header.
     */
    public final String message;

    public ExtraRegisterRequiedEvent(String message) {
        this.message = message;
    }
}
