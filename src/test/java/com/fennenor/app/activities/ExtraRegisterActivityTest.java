/*
 * Robolectric test that fills the extra registration form before home is reached. Opening the
 * missions screen with a stored session and the Courses feature starts ExtraRegisterActivity, and
 * the test builds that activity from the same intent. The backend is stopped while the screen
 * loads, so its first request fails and shows a snackbar; the backend is restarted on the same
 * port and the snackbar action reloads the form. The test then accepts the terms through their
 * dialog, picks department, team and group through the spinner helper, and follows the register
 * button's enabled state. RxJava's io scheduler is replaced inside the test and reset after each
 * test.
 */
package com.fennenor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.missions.activities.MissionsActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.FormField;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.view.ContainerSpinner;
import com.fennenor.app.util.Optional;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

public class ExtraRegisterActivityTest extends AppHost {

    @After
    public void resetRx() {
        // Removes the trampoline io handler that the test installs, so later tests in the same JVM
        // get the normal io scheduler again.
        RxJavaPlugins.reset();
    }

    /**
     * Opens the spinner, which shows its entries as a dialog list, and clicks the row at the given
     * position. It then waits until the spinner's text equals that entry's toString, because the
     * choice may show only after the clicked row has been handled.
     */
    private static void pick(ContainerSpinner spinner, int position) {
        spinner.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, position, 0);
        waitUntil(() -> spinner.getText().toString().equals(spinner.getItem(position).toString()));
    }

    @Test
    public void aServerAskingForExtraRegistrationGetsItBeforeHome() throws Exception {
        // Dialog answers are subscribed on the io scheduler; run it in place so no answer is missed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        AppPreferences preferences = SeiMaisApplication.getInstance().getAppPreferences();
        preferences.setContainerToken("globex-session-9a27").setAuthToken("auth-ana-globex");
        preferences.getFeatures().setFeature(FeaturesPreferences.Feature.Courses, true);
        preferences.setTermsAndConditionsField(new Optional<>(new Gson().fromJson(
                "{\"label\":\"I accept the terms\",\"content\":\"<p>Play fair.</p>\"}", FormField.class)));
        preferences.setPrivacyPolicyLinks(new ArrayList<>(List.of(new Gson().fromJson("{\"name\":\"Privacy\",\"url\":\"https://globex.example/privacy\"}",
                PrivacyPolicyLink.class))));
        // Stores no further state: with this container token, auth token, Courses feature, terms
        // field and privacy link, building the missions screen is what starts the extra
        // registration screen, and its intent is used below.
        Robolectric.buildActivity(MissionsActivity.class).setup();
        Intent extraRegister = nextStarted(ExtraRegisterActivity.class);

        // The port is kept so that the restarted backend listens at the same address the app
        // already uses. While it is stopped, the screen's first load fails and shows a snackbar
        // with an action.
        int port = sBackend.port();
        sBackend.stop();
        ExtraRegisterActivity activity = Robolectric.buildActivity(ExtraRegisterActivity.class, extraRegister).setup().get();
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        sBackend = Backend.start(port);
        // The action retries the load now that the backend answers again; the terms row turning
        // visible marks the loaded form.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitUntil(() -> activity.mAcceptTermsLayout.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.mDepartmentSpinner.getVisibility());
        // The team spinner is still hidden here, because no department has been picked yet.
        assertEquals(View.GONE, activity.mTeamSpinner.getVisibility());
        activity.mAcceptTermsLayout.performClick();
        // The terms show as text, and the privacy link row in the colour of that text.
        TextView terms = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("Play fair.", terms.getText().toString().trim());
        // The privacy link row is the second child of the terms text's parent, and the link's name
        // is in that row's title view.
        TextView link = ((ViewGroup) terms.getParent()).getChildAt(1).findViewById(R.id.title);
        assertEquals("Privacy", link.getText().toString());
        assertEquals(terms.getCurrentTextColor(), link.getCurrentTextColor());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> activity.mAcceptTermsSwitch.isChecked());
        // Accepting the terms alone leaves registration disabled until department, team and group
        // are all chosen.
        assertFalse(activity.mRegisterButton.isEnabled());

        pick(activity.mDepartmentSpinner, 0);
        pick(activity.mTeamSpinner, 1);
        pick(activity.mGroupSpinner, 0);
        assertTrue(activity.mRegisterButton.isEnabled());

        // Another department asks for its team again.
        pick(activity.mDepartmentSpinner, 1);
        pick(activity.mGroupSpinner, 1);
        // The group has just been chosen again, but the team was dropped by the department change,
        // so registration stays disabled until a team is picked.
        assertFalse(activity.mRegisterButton.isEnabled());
        pick(activity.mTeamSpinner, 1);
        assertTrue(activity.mRegisterButton.isEnabled());

        activity.mRegisterButton.performClick();
        // Registering starts the home web screen, and its intent selects the "tabone" section.
        assertEquals("tabone", NavigationManager.getModuleSectionName(nextStarted(HomeWebActivity.class)));
    }
}
