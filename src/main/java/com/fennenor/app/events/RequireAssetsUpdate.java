package com.fennenor.app.events;

/**
 * Asks for the container assets to be downloaded again from the landing screen.
 */
public class RequireAssetsUpdate {
}
