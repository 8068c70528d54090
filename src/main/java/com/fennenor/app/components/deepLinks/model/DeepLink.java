package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;

/**
 * A parsed link that can be checked and then opened from a screen.
 */
public interface DeepLink {

    /**
     * Throws when the link cannot be opened.
     */
    void validate() throws DeepLinkException;

    void openDeepLink(BaseActivity context);
}
