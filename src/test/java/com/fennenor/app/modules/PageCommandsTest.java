/*
 * Feeds the custom URLs a module page loads into an open Goals screen and checks each reaction.
 * External links, mission milestones and exit leave the screen, while badge, message and loading
 * commands change what is shown. A notifications count drops the cached feed, side-menu commands
 * lock, unlock and open the drawer, and sound and music commands reach the app's players. Every
 * test opens the same screen through openGoals or the same intent, then passes URLs to
 * ModuleHost's page helper. The media tests register Robolectric MediaPlayer hooks before the
 * screen opens, so players created while opening are seen too.
 */
package com.fennenor.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennenor.app.R;
import com.fennenor.app.api.model.Packages.Package;
import com.fennenor.app.components.missions.activities.MissionActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PageCommandsTest extends ModuleHost {

    /**
     * Signs in with Goals only and opens it at "tabone". Each test calls this at most once.
     */
    private BaseWebviewModuleActivity openGoals() {
        signIn(Package.Goals);
        return open(GoalsActivity.class, NavigationManager.getIntent(app(), GoalsActivity.class, "tabone"));
    }

    /**
     * Reads a dialog's text view. An id missing from the dialog gives null from findViewById, and
     * so a NullPointerException here.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pageLinksMissionsAndExitLeaveTheModule() throws Exception {
        BaseWebviewModuleActivity goals = openGoals();

        // A plain https URL is expected to go to the system as an ACTION_VIEW intent carrying the
        // same address.
        page(goals, "https://acme.example/news");
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://acme.example/news", view.getDataString());
        // A second, null read proves that the link started exactly one screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The milestone JSON is URL-encoded, and the screen is expected to read the token under
        // trigger.mission_token, here "m-7", into ARG_MISSION_TOKEN.
        page(goals, "gfoundrycall:?showmissionmilestone="
                + URLEncoder.encode("{\"trigger\":{\"mission_token\":\"m-7\"}}", "UTF-8"));
        Intent mission = nextStarted(MissionActivity.class);
        assertEquals("m-7", mission.getStringExtra("ARG_MISSION_TOKEN"));

        // goback is expected to finish the module screen itself.
        page(goals, "seimaiscall:?action=goback");
        assertTrue(goals.isFinishing());
    }

    @Test
    public void pageShowsBadgesMessagesLoadingAndRefreshesNotifications() throws Exception {
        BaseWebviewModuleActivity goals = openGoals();

        // Two badges come in one array: the first names itself by badge.title, the second by name.
        page(goals, "seimaiscall:?showbadge=" + URLEncoder.encode(
                "[{\"badge\":{\"title\":\"Quick Learner\"}},{\"name\":\"Level 2\"}]", "UTF-8"));
        Dialog badge = ShadowDialog.getLatestDialog();
        assertEquals("Quick Learner", text(badge, R.id.tv_name));
        badge.dismiss();
        // The second badge shows only once the first is dismissed, so the wait is for a latest
        // dialog other than the first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != badge);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_description).contains("Level 2"));

        // The "+" in the query decodes to a space, giving "Well done".
        page(goals, "seimaiscall:?message=Well+done");
        assertEquals("Well done", text(ShadowDialog.getLatestDialog(), R.id.content));

        View loading = goals.findViewById(R.id.fullscreen_loading);
        page(goals, "seimaiscall:?loading=show");
        assertEquals(View.VISIBLE, loading.getVisibility());
        page(goals, "seimaiscall:?loading=hide");
        // Only checks that the view is not VISIBLE, so either GONE or INVISIBLE passes.
        assertFalse(loading.getVisibility() == View.VISIBLE);

        // A cached feed is saved first so the command's effect can be seen: the wait below ends
        // when that cache is gone.
        app().getApiDbHelper().saveOrUpate(NotificationsFeedResponse.class, new NotificationsFeedResponse(), "h");
        page(goals, "seimaiscall:?notificationscount=1");
        waitUntil(() -> app().getApiDbHelper().getApiResponse(NotificationsFeedResponse.class) == null);
    }

    @Test
    public void pageDrivesTheSideMenuAndPlaysSounds() {
        // Records each data source a player is given, and answers every source as a 1000 ms track
        // with no preparation delay.
        List<DataSource> music = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            music.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        BaseWebviewModuleActivity goals = openGoals();
        DrawerLayout drawer = goals.findViewById(R.id.drawerLayout);
        View sidebar = goals.findViewById(R.id.sidebar);

        // disable locks the drawer closed for the sidebar, and enable unlocks it.
        page(goals, "seimaiscall:?sideswipe=disable");
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(sidebar));
        page(goals, "seimaiscall:?sideswipe=enable");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(sidebar));
        // The command is spelled "tooglesidemenu", as the page sends it.
        page(goals, "seimaiscall:?action=tooglesidemenu");
        // Opening slides over time, so each poll advances the main looper 20 ms and lets the
        // drawer compute its next scroll step, until the sidebar is open.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame of the slide
            drawer.computeScroll();
            return drawer.isDrawerOpen(sidebar);
        });

        page(goals, "seimaiscall:?playSound=click");
        // The sound pool is reached through the WebViewClient's private fields mSoundFxService and
        // mSoundPool by reflection, so renaming either breaks this test.
        Object sounds = ReflectionHelpers.getField(shadowOf(webView(goals)).getWebViewClient(), "mSoundFxService");
        assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(sounds, "mSoundPool"))
                .wasResourcePlayed(R.raw.click));
        // Music is unmuted before playMusic so that the track can be expected to start.
        app().getAppPreferences().setBackgroundMusicMuted(false);
        page(goals, "seimaiscall:?playMusic=gamelet_music_background");
        // The track must arrive as an android.resource URI built from the app's package name and
        // the raw resource id.
        waitUntil(() -> music.contains(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.gamelet_music_background)));
    }

    @Test
    public void aBadgeWithAPercentSignLeavesTheOtherCommandsRunning() throws Exception {
        BaseWebviewModuleActivity goals = openGoals();

        // URLEncoder turns "Top 10%" into "Top+10%25", and the message command follows in the same
        // URL. The message dialog must still appear after the badge.
        page(goals, "seimaiscall:?showbadge=" + URLEncoder.encode("[{\"badge\":{\"title\":\"Top 10%\"}}]", "UTF-8")
                + "&message=Well+done");
        assertEquals("Well done", text(ShadowDialog.getLatestDialog(), R.id.content));
    }

    @Test
    public void theNextScreensMusicTakesOverFromThePagesMusic() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer in creation order, so the indexes below name players by when
        // they were made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        signIn(Package.Goals);
        app().getAppPreferences().setBackgroundMusicMuted(false);
        BaseWebviewModuleActivity goals = open(GoalsActivity.class, NavigationManager.getIntent(app(), GoalsActivity.class, "tabone"));
        page(goals, "seimaiscall:?playMusic=gamelet_music_background");
        // By the time the page's track plays, exactly two players are expected to exist, the
        // second being the page's.
        waitUntil(() -> players.size() == 2 && players.get(1).isPlaying());

        // The next screen starts its music while the page's music still plays.
        open(GoalsActivity.class, NavigationManager.getIntent(app(), GoalsActivity.class, "tabone"));
        // Opening a second Goals screen is expected to create exactly one more player, and that
        // one plays.
        assertEquals(3, players.size());
        assertTrue(players.get(2).isPlaying());
        // END is the state a released player reaches, so the page's player must be released, not
        // just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
