package com.fennenor.app.events;

/**
 * Posted when the container is disabled (header code or HTTP status 423).
 */
public class ContainerDisabledEvent {

    /**
     * The description from the response header.
     */
    public final String message;

    public ContainerDisabledEvent(String message) {
        this.message = message;
    }
}
