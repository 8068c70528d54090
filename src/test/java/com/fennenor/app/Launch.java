package com.fennenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennenor.app.activities.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the manifest's launcher activity with the app's own
 * Application against the backend that the base URL setting names, and prints the screen that it
 * reached. Not part of the test suite (its name matches no test pattern). The optional system
 * property {@code container} is a container's session token, stored as if it had been chosen earlier.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws InterruptedException {
        String container = System.getProperty("container");
        if (container != null) {
            SeiMaisApplication.getInstance().getAppPreferences().setContainerToken(container);
        }
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        String feedback = "";
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity.getApplication()).peekNextStartedActivity();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            String text = ((TextView) activity.findViewById(R.id.landing_feedback)).getText().toString();
            if (!text.equals(feedback)) {
                System.out.println("Landing: " + text);
                feedback = text;
            }
            if (next != null || shown != null) {
                System.out.println("Screen reached: " + (next != null
                        ? next.getComponent().getShortClassName()
                        : "LandingActivity with " + shown.getClass().getSimpleName()));
                return;
            }
            Thread.sleep(10);
        }
        System.out.println("Screen reached: LandingActivity, still at \"" + feedback + "\"");
    }
}
