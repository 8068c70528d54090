/*
 * Robolectric tests of how the missions screen handles its first answer. openMissions stores a
 * container token, an auth token and the Courses feature, then builds MissionsActivity. With one
 * token, the answer's milestones show as badge dialogs one at a time: each is closed in turn, and
 * then the mission with token "1" starts. With the expired token, the app clears the auth token
 * and starts the landing screen.
 */
package com.fennenor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.missions.activities.MissionActivity;
import com.fennenor.app.components.missions.activities.MissionsActivity;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class MilestonesTest extends AppHost {

    /**
     * Everything the missions screen needs is stored before it is built, since it requests its
     * data as it is set up.
     */
    private static void openMissions(String authToken) {
        AppPreferences preferences = SeiMaisApplication.getInstance().getAppPreferences();
        preferences.setContainerToken("acme-session-5f1c").setAuthToken(authToken);
        preferences.getFeatures().setFeature(FeaturesPreferences.Feature.Courses, true);
        Robolectric.buildActivity(MissionsActivity.class).setup();
    }

    /**
     * Waits until the latest dialog is showing and its name reads the given title. The title check
     * matters because the badges follow one another, so the latest dialog may still be the
     * previous badge.
     */
    private static Dialog badgeDialog(String title) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void milestonesOfAResponseShowTheirBadgesOneAfterAnotherThenTheMission() {
        openMissions("auth-eva-acme");

        Dialog first = badgeDialog("Quick Learner");
        ImageView picture = first.findViewById(R.id.iv_pic);
        // Picasso hands its result over on a delayed message, so the paused clock is moved on.
        waitUntil(() -> {
            // Each poll moves the paused clock on by 50 ms so that the delayed message runs; the
            // loaded picture is recognised by its width of 8 pixels.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 8;
        });
        // Closing the first badge lets the second one show.
        first.findViewById(R.id.iv_close).performClick();

        badgeDialog("Team Player").findViewById(R.id.iv_close).performClick();

        // The mission screen is started only after the last badge is closed, and it receives
        // mission token "1".
        assertEquals("1", nextStarted(MissionActivity.class).getStringExtra("ARG_MISSION_TOKEN"));
    }

    @Test
    public void anAuthErrorLogsOut() {
        openMissions("auth-expired");

        nextStarted(LandingActivity.class);
        // The auth token is gone after the logout caused by the auth error.
        assertFalse(SeiMaisApplication.getInstance().getAppPreferences().hasAuthToken());
    }
}
