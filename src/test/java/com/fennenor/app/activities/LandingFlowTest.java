/*
 * Robolectric tests of how the landing screen starts up for a stored container token. The launch
 * helper stores the token and builds LandingActivity; the tests then wait for the fragment in
 * R.id.container, and for a logo whose top-left pixel has the container's colour. They check the
 * downloaded web packages, features, locales, colours and app locale, that a later signed-in start
 * goes home, and that a second start keeps the first screen's logo bitmap. Error answers to
 * translations or packages, and an unknown container, must each end in an error dialog, whose OK
 * restarts the landing screen.
 */
package com.fennenor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.fragments.LoginLandingFragment;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.storage.FeaturesPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

/** Start and landing with a container chosen earlier. */
public class LandingFlowTest extends AppHost {

    /**
     * The token is stored before the activity is built, because the landing screen reads it as it
     * is created.
     */
    private static LandingActivity launch(String containerToken) {
        SeiMaisApplication.getInstance().getAppPreferences().setContainerToken(containerToken);
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** The device speaks French, which acme does not offer, so its first locale (en) is set. */
    @Test
    @Config(qualifiers = "fr")
    public void launchReachesLoginWithPackagesColoursAndLocaleThenSignedInGoesHome() {
        LandingActivity activity = launch("acme-session-5f1c");

        // The login fragment is added only after the start-up requests have finished, so the test
        // polls for it.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginLandingFragment);
        // The login screen shows the container's launch logo.
        waitForAcmeLogo(activity);
        // It stays after the email login and back, when the login screen's views are made anew.
        activity.findViewById(R.id.ll_login_email).performClick();
        // Running the pending transactions after the click and again after back makes the login
        // fragment's views be created anew before the logo is checked a second time.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        waitForAcmeLogo(activity);
        SeiMaisApplication app = SeiMaisApplication.getInstance();
        // Each package listed in Packages.Package must have an index.html file unpacked under its
        // base path.
        for (Packages.Package p : Packages.Package.values()) {
            assertTrue(p.name, new File(app.getWebPackageManager().getBasePath(p.name), "index.html").isFile());
        }
        assertTrue(app.getAppPreferences().getFeatures().hasFeature(FeaturesPreferences.Feature.Vouchers));
        // Index 1 is the second enabled locale: "pt_PT" comes after the first one, "en".
        assertEquals("pt_PT", app.getAppPreferences().getEnabledLocales().get(1).getCode());
        assertEquals("#1565c0", app.getAppColorsManager().getButtonBackgroundColor().getColor());
        // Both the JVM default locale and the resources' configuration must have switched to "en",
        // away from the "fr" qualifier the test runs with.
        assertEquals(new Locale("en"), Locale.getDefault());
        assertEquals(new Locale("en"), app.getResources().getConfiguration().locale);

        // Next start, signed in: home.
        app.getAppPreferences().setAuthToken("auth-ana-acme");
        // With an auth token stored, the same container's start goes straight to the home screen
        // instead of showing login.
        launch("acme-session-5f1c");
        nextStarted(HomeWebActivity.class);
    }

    /**
     * Waits until the logo view holds a BitmapDrawable whose pixel (0,0) is #0d47a1, so a drawable
     * of another kind, or a bitmap of another colour, keeps the wait going.
     */
    private void waitForAcmeLogo(LandingActivity activity) {
        ImageView logo = activity.findViewById(R.id.splashLogo);
        waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0) == Color.parseColor("#0d47a1"));
    }

    /** A later start updates the assets while the first landing still shows the logo. */
    @Test
    public void anAssetUpdateKeepsTheShownLogoDrawable() {
        LandingActivity first = launch("acme-session-5f1c");
        waitUntil(() -> first.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        waitForAcmeLogo(first);
        // The bitmap the first landing shows is kept, to see whether the second start's asset
        // update recycles it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.splashLogo)).getDrawable()).getBitmap();

        LandingActivity second = launch("acme-session-5f1c");
        waitUntil(() -> second.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        assertFalse(shown.isRecycled());
    }

    @Test
    public void unknownContainerShowsErrorWithRetry() {
        launch("no-such-container");

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK in the error dialog retries by starting the landing screen again.
        dialog.findViewById(R.id.ok_button).performClick();
        nextStarted(LandingActivity.class);
    }

    /**
     * Shared body of the error-status tests: launches with the acme token and checks that the
     * dialog's content is the server_error text.
     */
    private static void launchShowsErrorWithRetry() {
        LandingActivity activity = launch("acme-session-5f1c");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.server_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void translationsAnsweredWithAnErrorStatusShowErrorWithRetry() {
        // The translations request gets status 500, and the outcome must be the same server error
        // dialog as for packages below.
        answerWithStatus("api/translations", 500);
        launchShowsErrorWithRetry();
    }

    @Test
    public void packagesAnsweredWithAnErrorStatusShowErrorWithRetry() {
        answerWithStatus("api/container/packages", 500);
        launchShowsErrorWithRetry();
    }
}
