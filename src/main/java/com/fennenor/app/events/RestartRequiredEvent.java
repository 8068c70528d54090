package com.fennenor.app.events;

/**
 * Asks for the app to start again from the landing screen.
 */
public class RestartRequiredEvent {
}
