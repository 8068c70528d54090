/*
 * Common checked base for deep-link failures, thrown by DeepLink.validate.
 */
package com.fennenor.app.components.deepLinks.exceptions;

public class DeepLinkException extends Exception {
}
