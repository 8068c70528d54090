package com.fennenor.app.components.deepLinks.exceptions;

/**
 * The link names an object, such as an id, that cannot be read.
 */
public class DeepLinkObjectNotFoundException extends DeepLinkException {
}
