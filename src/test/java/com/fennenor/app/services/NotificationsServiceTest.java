/*
 * Delivers push messages straight to a NotificationsService built by Robolectric and checks what
 * each "type" value leads to. A push may post a notification whose intent opens a given screen, or
 * show a battle challenge dialog and post a notification bearing a large icon. It may restart to
 * LandingActivity, sometimes clearing the assets version or the sign-in, or send a local broadcast
 * with no notification. push turns key/value pairs into a RemoteMessage. onlyIntent insists on
 * exactly one posted notification and reads back the intent its PendingIntent wraps. Tests that
 * replace RxJava's io scheduler rely on the After hook to put it back.
 */
package com.fennenor.app.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.components.missions.activities.MissionsActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.AssetsPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NotificationsServiceTest extends AppHost {

    /**
     * JUnit makes a new test object for each test, so every test gets a freshly created service.
     */
    private final NotificationsService mService = Robolectric.buildService(NotificationsService.class).create().get();
    private final NotificationManager mManager = (NotificationManager)
            SeiMaisApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager mNotifications = shadowOf(mManager);

    @After
    public void resetRx() {
        // Undoes scheduler and error-handler replacements so they do not carry into later tests.
        RxJavaPlugins.reset();
    }

    /**
     * Arguments alternate key and value, e.g. push("type", "2000", "goal_id", "42"). An odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void push(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        mService.onMessageReceived(new RemoteMessage(bundle));
    }

    /**
     * Fails unless exactly one notification is posted, which is why tests cancel all notifications
     * between pushes.
     */
    private Intent onlyIntent() {
        assertEquals(1, mNotifications.size());
        // The shadow of the content PendingIntent gives back the Intent it was built from.
        return shadowOf(mNotifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void notificationTypesPostTheirNotificationWithItsIntent() {
        // Type 4000 with an alert is expected to open LandingActivity.
        push("type", "4000", "alert", "Hello there");
        assertEquals(LandingActivity.class.getName(), onlyIntent().getComponent().getClassName());

        mManager.cancelAll();
        // Type 2000 opens Goals at its goal details section, with the goal id as the only section
        // argument.
        push("type", "2000", "goal_id", "42");
        Intent goal = onlyIntent();
        assertEquals(GoalsActivity.class.getName(), goal.getComponent().getClassName());
        assertEquals("GOALS_GOAL_DETAILS_PAGE", NavigationManager.getModuleSectionName(goal));
        assertArrayEquals(new String[]{"42"}, NavigationManager.getModuleSectionArgs(goal));
    }

    @Test
    public void battlePushShowsTheOpponentsPhotoAndOpensTheBattleList() throws InterruptedException {
        // The dialog's answer is subscribed on the io scheduler; in place, a tap never comes first.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        FeaturesPreferences features = SeiMaisApplication.getInstance().getAppPreferences().setContainerToken("acme-session-5f1c")
                .setAuthToken("auth-ana-acme").setPublicToken("pub-ana-acme").getFeatures();
        features.setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, true);
        features.setFeature(FeaturesPreferences.Feature.Courses, true);
        // The challenge text below is checked against this screen's string resource.
        MissionsActivity screen = Robolectric.buildActivity(MissionsActivity.class).setup().get();

        // As on a device, the push is delivered on a worker thread.
        Thread worker = new Thread(() -> push("type", "0", "battle", "battle-1", "alert", "Bruno challenged you"));
        // join waits for the worker to finish handling the push before the main thread polls for
        // the dialog.
        worker.start();
        worker.join();
        // The dialog is expected only after the push returns, so the test polls instead of
        // checking at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(screen.getString(R.string.you_have_been_challenged),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // Tapping OK must start LearnWebActivity with the arguments "1" and the battle token, the
        // same ones the notification carries below.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertArrayEquals(new String[]{"1", "battle-1"}, NavigationManager.getModuleSectionArgs(nextStarted(LearnWebActivity.class)));

        // Picasso batches its results on a delayed message, so the paused clock is moved on.
        waitUntil(() -> {
            // Each poll moves the paused clock on 50 ms, until the single notification is posted.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return mNotifications.size() == 1;
        });
        // A large icon on the notification shows that the photo was loaded before posting.
        assertNotNull(mNotifications.getAllNotifications().get(0).getLargeIcon());
        Intent battles = onlyIntent();
        assertEquals(LearnWebActivity.class.getName(), battles.getComponent().getClassName());
        assertEquals("OPEN_LIST_TYPE", NavigationManager.getModuleSectionName(battles));
        assertArrayEquals(new String[]{"1", "battle-1"}, NavigationManager.getModuleSectionArgs(battles));
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call sees a later start, and
     * the test calls this once per push.
     */
    private static boolean landingStarted() {
        Intent next = shadowOf(SeiMaisApplication.getInstance()).getNextStartedActivity();
        // Null when nothing was started at all.
        return next != null && next.getComponent().getClassName().equals(LandingActivity.class.getName());
    }

    @Test
    public void eventTypesSendTheOpenScreenBackToLanding() {
        AppPreferences preferences = SeiMaisApplication.getInstance().getAppPreferences();
        // Signing in first gives the sign-out push an auth token to clear at the end.
        preferences.setContainerToken("acme-session-5f1c").setAuthToken("auth-ana-acme");
        preferences.getFeatures().setFeature(FeaturesPreferences.Feature.Courses, true);
        Robolectric.buildActivity(MissionsActivity.class).setup();
        // The stored assets version starts at "v1" to match the first push.
        AssetsPreferences assets = SeiMaisApplication.getInstance().getAssetsPreferences().setAssetsVersion("v1");

        // Type 3000 carrying the version already stored is expected to leave the screen where it
        // is.
        push("type", "3000", "assetsVersion", "v1");
        assertFalse(landingStarted());
        // Type 6000 restarts the app but leaves the assets version alone.
        push("type", "6000");
        assertTrue(landingStarted());
        assertEquals("v1", assets.getAssetsVersion());

        // A different version, "v2", restarts the app and clears the stored version to "" rather
        // than storing "v2".
        push("type", "3000", "assetsVersion", "v2");
        assertTrue(landingStarted());
        assertEquals("", assets.getAssetsVersion());

        // Type 5000 restarts the app and removes the auth token.
        push("type", "5000");
        assertTrue(landingStarted());
        assertFalse(preferences.hasAuthToken());
    }

    @Test
    public void broadcastTypesReachTheirReceiversWithoutNotification() {
        // With no board-games screen listening, a board-game push is a plain notification.
        push("type", "3501", "alert", "Your turn");
        assertEquals(LandingActivity.class.getName(), onlyIntent().getComponent().getClassName());
        mManager.cancelAll();

        List<String> received = new ArrayList<>();
        // Records the action of each local broadcast it gets, in arrival order.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        // Two actions are listened for: UPDATE_WEBMODULE_TAG for type 1000, and
        // current.activity.action for type 3501.
        IntentFilter filter = new IntentFilter("UPDATE_WEBMODULE_TAG");
        filter.addAction("current.activity.action");
        LocalBroadcastManager.getInstance(SeiMaisApplication.getInstance()).registerReceiver(receiver, filter);

        push("type", "1000");
        // With a receiver now registered for current.activity.action, the same 3501 push is
        // expected to go out as that broadcast and post nothing.
        push("type", "3501", "alert", "Your turn");
        // Broadcasts arrive later, so the test waits for both.
        waitUntil(() -> received.size() == 2);

        assertEquals(List.of("UPDATE_WEBMODULE_TAG", "current.activity.action"), received);
        // Neither push posts a notification.
        assertEquals(0, mNotifications.size());
    }
}
