package com.fennenor.app.components.deepLinks.exceptions;

/**
 * The link matches no known route.
 */
public class DeepLinkNotFoundException extends DeepLinkException {
}
