/*
 * Robolectric tests of the settings screen for a signed-in user. The @Before step signs in,
 * installs a trampoline io scheduler and a media info provider, and stores an assets version, the
 * enabled cultures en and pt_PT, and the culture en; resetRx undoes the Rx change after each test.
 * The tests cover: music and sound switches being stored and the music playing and pausing; a
 * language change that restarts at landing only when confirmed; the battles switch following the
 * server or turning back on failure; logout clearing the session, stored answer, cookies and push
 * channels; and push topics cleared from two threads at once.
 */
package com.fennenor.app.activities.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.db.ApiDbHelper;
import com.fennenor.app.model.Locale;
import com.fennenor.app.rest.dto.BattlePushPreferenceResponseDTO;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences.Feature;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SettingsActivityTest extends AppHost {
    /**
     * Set in signedIn before each test and read by every test.
     */
    private AppPreferences mPrefs;

    @Before
    public void signedIn() {
        // Popups are subscribed on the io scheduler; running it in place makes a tap never come
        // before the subscription.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Every media source is reported as 1000 ms long with no preparation delay, so the music
        // player can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        mPrefs = SeiMaisApplication.getInstance().getAppPreferences();
        SeiMaisApplication.getInstance().getAssetsPreferences().setAssetsVersion("0a1b2c3d4e");
        // Only English and Portuguese are enabled, which is why the English row shows and the
        // German row is hidden below.
        mPrefs.updateEnabledCultures(new ArrayList<>(Arrays.asList(new Locale("en"), new Locale("pt_PT"))));
        mPrefs.setCulture("en");
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * Clicks the view, then idles the main looper so the work posted by the click handler runs
     * before the test checks anything.
     */
    private static void tap(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void switchesAreStoredMusicPlaysAndPausesAndAnotherLanguageRestartsTheApp() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer that gets created; the first one is the player checked for
        // background music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(activity, R.id.ll_background_music);
        assertFalse(mPrefs.isBackgroundMusicMuted());
        assertTrue(players.get(0).isPlaying());
        tap(activity, R.id.ll_background_music);
        assertTrue(mPrefs.isBackgroundMusicMuted());
        // Pausing may happen after the tap returns, so the test polls for it.
        waitUntil(() -> !players.get(0).isPlaying());
        tap(activity, R.id.ll_sound_effects);
        assertTrue(mPrefs.isSoundFXMuted());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_english).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_german).getVisibility());
        tap(activity, R.id.ll_portuguese);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.change_language_popup_confirmation),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Cancelling keeps the culture at "en", and the checkboxes still mark English.
        dialog.findViewById(R.id.cancel_button).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("en", mPrefs.getCulture());
        assertTrue(((CompoundButton) activity.findViewById(R.id.cb_english)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.cb_portuguese)).isChecked());

        tap(activity, R.id.ll_portuguese);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        nextStarted(LandingActivity.class);
        // The stored culture "pt_PT" becomes the UI locale with language "pt" and country "PT".
        assertEquals(new java.util.Locale("pt", "PT"), mPrefs.getUiLocale());
    }

    @Test
    public void battlesSwitchStoresTheStandInAnswerAndLogoutClearsEverything() {
        mPrefs.getFeatures().setFeature(Feature.Battles, true);
        mPrefs.getFeatures().setFeature(Feature.ReceiveBattleNotifications, true);
        // Subscribing adds push channels that contain the auth token; the logout check at the end
        // looks for them.
        SeiMaisApplication.getInstance().getPushNotificationsUtil().subscribeUser();
        // A cookie is set so the test can check that logout removes it.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(activity, R.id.cb_battles);
        // Each tap changes the ReceiveBattleNotifications flag only after the server's answer, so
        // each state is polled for.
        waitUntil(() -> !mPrefs.getFeatures().hasFeature(Feature.ReceiveBattleNotifications));
        tap(activity, R.id.cb_battles);
        waitUntil(() -> mPrefs.getFeatures().hasFeature(Feature.ReceiveBattleNotifications));
        ApiDbHelper db = SeiMaisApplication.getInstance().getApiDbHelper();
        // The toggle's answer is stored in the API database under its DTO class, and logout must
        // remove it.
        waitUntil(() -> db.getApiResponse(BattlePushPreferenceResponseDTO.class) != null);

        tap(activity, R.id.ll_logout);
        nextStarted(LandingActivity.class);
        assertFalse(mPrefs.hasAuthToken());
        assertNull(db.getApiResponse(BattlePushPreferenceResponseDTO.class));
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertFalse(mPrefs.getSubscribedChannels().toString().contains("auth-ana-acme"));
    }

    /** The toggle's request fails: the switch shows the stored flag again. */
    @Test
    public void aFailedBattlesToggleTurnsTheSwitchBack() throws IOException {
        mPrefs.getFeatures().setFeature(Feature.Battles, true);
        mPrefs.getFeatures().setFeature(Feature.ReceiveBattleNotifications, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // With the backend stopped, the toggle request fails. The test waits until loading ends
        // and restarts the backend before asserting that the switch and the stored flag are back
        // on.
        int port = sBackend.port();
        sBackend.stop();
        tap(activity, R.id.cb_battles);
        waitUntil(() -> !activity.isLoading());
        sBackend = Backend.start(port);
        assertTrue(((CompoundButton) activity.findViewById(R.id.cb_battles)).isChecked());
        assertTrue(mPrefs.getFeatures().hasFeature(Feature.ReceiveBattleNotifications));
    }

    /** Two answers with code 1 log out twice at once, each clearing the push topics on an io thread. */
    @Test
    public void twoLogoutsAtOnceClearThePushTopicsWithoutFailing() throws InterruptedException {
        // Holds the first throwable from either thread, because exceptions thrown in those threads
        // would not fail the test by themselves.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Runnable clear = () -> {
            try {
                SeiMaisApplication.getInstance().getPushNotificationsUtil().clear();
            } catch (Throwable t) {
                failure.set(t);
            }
        };
        // Up to 300 rounds of two threads calling clear at once, stopping at the first failure.
        for (int i = 0; i < 300 && failure.get() == null; i++) {
            Thread first = new Thread(clear), second = new Thread(clear);
            first.start();
            second.start();
            // Both threads are joined before the next round, so rounds never overlap and the
            // failure check sees each round's result.
            first.join();
            second.join();
        }
        assertNull(failure.get());
    }
}
