/*
 * Robolectric tests of the landing screen's sign-in paths: the choices on the login fragment,
 * email login and its error dialogs, password reset, login through a recovery link, and single
 * sign-on through a web view. landing stores a container token, builds the activity into mActivity
 * and waits for a fragment; shown, click, waitForDialog and loginWithEmail then act on whichever
 * fragment is in R.id.container. Failure dialogs are reached by stopping the backend and
 * restarting it on the same port, or by making one path answer with status 500.
 */
package com.fennenor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;
import com.fennenor.app.fragments.LoginEmailFragment;
import com.fennenor.app.fragments.WebsiteFragment;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.Optional;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

public class SignInTest extends AppHost {

    /**
     * Container token that most tests use; it also appears in the signup URL and in the push
     * channel name checked below.
     */
    private static final String ACME = "acme-session-5f1c";

    /**
     * Set by landing and read by shown and waitForDialog, so landing must run first in every test.
     */
    private LandingActivity mActivity;

    private static AppPreferences prefs() {
        return SeiMaisApplication.getInstance().getAppPreferences();
    }

    /** The landing screen of the container, once it shows its login fragment. */
    private LandingActivity landing(String container) {
        prefs().setContainerToken(container);
        mActivity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        waitUntil(() -> shown() != null);
        return mActivity;
    }

    /**
     * Runs pending transactions first, so a fragment that was just replaced or popped is the one
     * that findFragmentById returns.
     */
    private Fragment shown() {
        mActivity.getSupportFragmentManager().executePendingTransactions();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks, then lets ButterKnife's click debouncing enable clicks again. */
    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the dialog by its content text, then dismisses it; after that the latest dialog is
     * no longer showing, so the next wait cannot match the old one.
     */
    private void waitForDialog(int message) {
        String text = mActivity.getString(message);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Fills the email and password fields of the current fragment, which must therefore be the
     * email login fragment.
     */
    private void loginWithEmail(String email, String password) {
        ((EditText) shown().getView().findViewById(R.id.et_email)).setText(email);
        ((EditText) shown().getView().findViewById(R.id.et_password)).setText(password);
        click(R.id.btn_login);
    }

    @Test
    public void loginChoices() throws Exception {
        landing(ACME);
        click(R.id.ll_login_email);
        assertTrue(shown() instanceof LoginEmailFragment);
        // Popping the back stack returns to the login fragment for the next choice.
        mActivity.getSupportFragmentManager().popBackStackImmediate();

        click(R.id.ll_register);
        assertTrue(shown() instanceof WebsiteFragment);
        assertEquals(mActivity.getString(R.string.login_create_account),
                ((TextView) shown().getView().findViewById(R.id.header_title)).getText().toString());
        WebView page = shown().getView().findViewById(R.id.webview);
        // The signup page is the base URL property followed by "signup/" and the token, for
        // example ".../signup/acme-session-5f1c".
        assertEquals(System.getProperty("fennenor.api.url") + "signup/" + ACME, shadowOf(page).getLastLoadedUrl());
        mActivity.getSupportFragmentManager().popBackStackImmediate();

        click(R.id.switchAccount);
        // Only an activity is started here; the landing fragment stays in place, so the next click
        // still finds its views.
        nextStarted(SelectContainerActivity.class);

        click(R.id.loginWithToken);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("auth-bruno-acme");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handling finish before the stored token is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("auth-bruno-acme", prefs().getAuthToken());
        nextStarted(HomeWebActivity.class);
    }

    @Test
    public void emailLogin() throws Exception {
        landing(ACME);
        click(R.id.ll_login_email);

        // Each wrong input has its own dialog: a blank password, an unknown email, then a wrong
        // password.
        loginWithEmail("ana@example.com", "");
        waitForDialog(R.string.no_blank_fields);
        loginWithEmail("zoe@example.com", "x");
        waitForDialog(R.string.account_not_found);
        loginWithEmail("ana@example.com", "wrong");
        waitForDialog(R.string.wrong_password);

        // While the backend is stopped, the correct credentials still end in login_error;
        // restarting on the saved port lets the next attempt succeed.
        int port = sBackend.port();
        sBackend.stop();
        loginWithEmail("ana@example.com", "ana-pass");
        waitForDialog(R.string.login_error);
        sBackend = Backend.start(port);

        loginWithEmail("ana@example.com", "ana-pass");
        nextStarted(HomeWebActivity.class);
        assertEquals("auth-ana-acme", prefs().getAuthToken());
        // The channel name joins "2-5-0", the container token and the auth token with hyphens.
        assertTrue(prefs().getSubscribedChannels().contains("2-5-0-acme-session-5f1c-auth-ana-acme"));
        assertEquals("pub-ana-acme", prefs().getPublicToken());
        assertEquals("Ana Lima", prefs().getName());
        assertTrue(prefs().getPhotoUrl().endsWith("/img/e91e63.png"));
        assertTrue(prefs().getFeatures().hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications));
        assertTrue(prefs().getFeatures().hasFeature(FeaturesPreferences.Feature.Battles));
    }

    @Test
    public void passwordReset() {
        landing(ACME);
        click(R.id.ll_login_email);
        // Each round reopens the reset dialog. "ana.example.com" has no '@' and gets
        // invalid_email, while the second address gets the email-sent message.
        for (String email : new String[]{"ana.example.com", "ana@example.com"}) {
            click(R.id.tv_click_here);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.content)).setText(email);
            dialog.findViewById(R.id.ok_button).performClick();
            waitForDialog(email.contains("@") ? R.string.recover_password_email_sent : R.string.invalid_email);
        }
    }

    /** A recovery token that the stand-in issues, read from the "email" it prints. */
    private static String recoveryToken(String email) throws Exception {
        // System.out is redirected while the reset is posted straight to the backend, which runs
        // in this JVM and prints a message that holds the token.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:" + sBackend.port() + "/api/password/reset").openConnection();
            request.setRequestProperty("X-Container-Token", ACME);
            request.setDoOutput(true);
            request.getOutputStream().write(("email=" + email).getBytes());
            assertEquals(200, request.getResponseCode());
        } finally {
            // Restored in finally, so later output still reaches the console even when the request
            // or the status assertion throws.
            System.setOut(out);
        }
        // The token is the run of non-space characters after "recovery token ".
        Matcher token = Pattern.compile("recovery token (\\S+)").matcher(printed.toString());
        assertTrue(token.find());
        return token.group(1);
    }

    @Test
    public void recoveryTokenLogin() throws Exception {
        // The stored recovery token is unknown: landing tries it, shows the no_blank_fields
        // dialog, and empties the stored value.
        prefs().setRecoverPassword(new Optional<>("reset-unknown"));
        landing(ACME);
        waitForDialog(R.string.no_blank_fields);
        assertTrue(prefs().getRecoverPassword().isEmpty());

        prefs().setAuthToken("auth-bruno-acme");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fennenor.com/app/recover_password/" + recoveryToken("ana@example.com")));
        // The recovery link resolves to the home web screen, so that screen is the one that
        // handles it.
        assertEquals(HomeWebActivity.class.getName(), mActivity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Opening the link while signed in as another user logs that user out and restarts the
        // landing screen.
        Robolectric.buildActivity(HomeWebActivity.class, link).setup();
        nextStarted(LandingActivity.class);
        assertFalse(prefs().hasAuthToken());

        // This landing uses the recovery token stored from the link and signs in as its owner.
        landing(ACME);
        nextStarted(HomeWebActivity.class);
        assertEquals("auth-ana-acme", prefs().getAuthToken());
    }

    @Test
    public void singleSignOn() throws Exception {
        landing("globex-session-9a27");
        // globex lists board_games with its feature off, so the landing leaves it out.
        assertFalse(new File(SeiMaisApplication.getInstance().getWebPackageManager().getBasePath("board_games"), "index.html").exists());
        WebView page = mActivity.findViewById(R.id.sso_webview);
        click(R.id.sso_login);
        String start = shadowOf(page).getLastLoadedUrl();
        // Tapping the SSO login loads the stored SSO start URL in the web view.
        assertEquals(prefs().getSsoStartUrl().get(), start);

        // Giving the web view client the end URL with a public_token simulates the redirect back.
        // A token from the other container ends in login_error.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, prefs().getSsoEndUrl().get() + "?public_token=pub-ana-acme");
        waitForDialog(R.string.login_error);

        click(R.id.sso_login);
        // A public token of this container signs in and goes home.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, prefs().getSsoEndUrl().get() + "?public_token=pub-carla-globex");
        nextStarted(HomeWebActivity.class);
        assertEquals("auth-carla-globex", prefs().getAuthToken());
    }

    @Test
    public void singleSignOnAnsweredWithAnErrorStatusShowsTheLoginError() {
        landing("globex-session-9a27");
        WebView page = mActivity.findViewById(R.id.sso_webview);
        click(R.id.sso_login);
        // The 500 status is set after the SSO page has opened and before the redirect, so only the
        // login request fails, and no auth token is stored.
        answerWithStatus("api/sso/login", 500);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, prefs().getSsoEndUrl().get() + "?public_token=pub-carla-globex");
        waitForDialog(R.string.login_error);
        assertFalse(prefs().hasAuthToken());
    }
}
