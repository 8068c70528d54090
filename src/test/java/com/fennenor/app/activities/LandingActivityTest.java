package com.fennenor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennenor.app.AppHost;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LandingActivityTest extends AppHost {

    @Test
    public void withoutContainerTheFirstScreenAsksForOne() {
        Robolectric.buildActivity(LandingActivity.class).setup();

        waitUntil(() -> shadowOf(SeiMaisApplication.getInstance()).peekNextStartedActivity() != null);
        Intent next = shadowOf(SeiMaisApplication.getInstance()).getNextStartedActivity();
        assertEquals(SelectContainerActivity.class.getName(), next.getComponent().getClassName());
    }
}
