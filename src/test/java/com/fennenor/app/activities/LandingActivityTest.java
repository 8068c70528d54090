/*
 * Checks that the landing screen, started with no container token stored, goes on to the container
 * selection screen.
 */
package com.fennenor.app.activities;

import com.fennenor.app.AppHost;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LandingActivityTest extends AppHost {

    @Test
    public void withoutContainerTheFirstScreenAsksForOne() {
        Robolectric.buildActivity(LandingActivity.class).setup();

        nextStarted(SelectContainerActivity.class);
    }
}
