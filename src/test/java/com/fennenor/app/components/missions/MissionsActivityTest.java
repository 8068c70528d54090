/*
 * Tests the missions list and the mission page it opens. listOver saves a one-mission response
 * under a chosen hash and opens MissionsActivity. The first test reads the Hash header the service
 * returns and shows that a matching hash keeps the cached list, while any other hash replaces it
 * with the two-mission server list and saves that list. The same test then opens a mission and
 * drives its page through "seimaiscall:" URLs (loading, routing, exit) and openRoute. The io
 * scheduler is swapped for trampoline at the start of each test and reset after it.
 */
package com.fennenor.app.components.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.components.missions.activities.MissionActivity;
import com.fennenor.app.components.missions.activities.MissionsActivity;
import com.fennenor.app.components.missions.api.MissionsService;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.fennenor.app.components.missions.rest.dto.MissionsResponse;
import com.fennenor.app.manager.AppColorsManager;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.storage.FeaturesPreferences.Feature;
import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MissionsActivityTest extends AppHost {

    @After
    public void resetRx() {
        // Puts back the default schedulers so the trampoline io handler set in a test does not
        // carry over into other test classes.
        RxJavaPlugins.reset();
    }

    /** Opens the list over a cached one-mission list saved under the given hash. */
    private static ListAdapter listOver(String cachedHash) {
        // Seeds a cached response that holds one mission titled Old, keyed by cachedHash. Whether
        // the screen keeps it depends only on that hash matching the server's.
        SeiMaisApplication.getInstance().getApiDbHelper().saveOrUpate(MissionsResponse.class, new Gson().fromJson(
                "{\"header\":{\"code\":200},\"results\":[{\"id\":\"9\",\"title\":\"Old\"}]}", MissionsResponse.class), cachedHash);
        MissionsActivity activity = Robolectric.buildActivity(MissionsActivity.class).setup().get();
        // isLoading turning false is the point at which the adapter holds whatever list the screen
        // settled on.
        waitUntil(() -> !activity.isLoading());
        return ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
    }

    /**
     * Calls the WebViewClient directly, as if the page had navigated. Unlike the thermometer
     * helper, it does not idle the main looper afterwards.
     */
    private static void page(MissionActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void listKeepsAnUnchangedCacheShowsAChangedListAndOpensTheMissionPage() throws IOException {
        // The cache is read and compared on the io scheduler; in place, it comes before the answer.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The Missions package must be signed in, and the Courses feature is turned on, before any
        // missions screen is built.
        signIn(Packages.Package.Missions);
        SeiMaisApplication.getInstance().getAppPreferences().getFeatures().setFeature(Feature.Courses, true);
        // Runs the missions call synchronously only to read its Hash header; that value is the one
        // a cached entry must carry to count as unchanged.
        String hash = SeiMaisApplication.getInstance().getRetrofit().create(MissionsService.class)
                .getMissions().execute().headers().get("Hash");

        // Same hash: the cached single mission Old stays, so the count is 1.
        ListAdapter unchanged = listOver(hash);
        assertEquals("Old", ((Mission) unchanged.getItem(0)).getTitle());
        assertEquals(1, unchanged.getCount());
        // Different hash: the server's two missions replace the cache, first titled First steps.
        ListAdapter changed = listOver("an-older-hash");
        assertEquals(2, changed.getCount());
        assertEquals("First steps", ((Mission) changed.getItem(0)).getTitle());
        // The changed list was saved: the next visit shows it from the cache and keeps it.
        MissionsActivity again = Robolectric.buildActivity(MissionsActivity.class).setup().get();
        waitUntil(() -> !again.isLoading());
        ListView list = again.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        // A real row view from getView is passed; clicking the second row starts MissionActivity,
        // whose page URL must carry mission_token=2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(SeiMaisApplication.getInstance()).getNextStartedActivity();
        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, intent).setup().get();
        WebView webView = mission.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/packages/missions/index.html?") && url.contains("mission_token=2"));

        // Reopening on an already open mission with a completed-step trigger reloads its page with
        // token 1 and a mission_step_completed parameter.
        NavigationManager.openMission(mission, new Gson().fromJson("{\"trigger\":{\"mission_token\":\"1\"}}",
                MissionStepCompleted.class));
        url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("mission_token=1") && url.contains("mission_step_completed="));
        // loading=show from the page turns the screen's loading state on.
        page(mission, "seimaiscall:page?loading=show");
        assertTrue(mission.isLoading());
        // A learn route from the mission page starts LearnWebActivity.
        page(mission, "seimaiscall:page?routing=learn/catalogue");
        nextStarted(LearnWebActivity.class);
        // The missions route opens the list, or the mission that it names.
        mission.openRoute(new HashMap<>(Map.of("routing", "missions")));
        nextStarted(MissionsActivity.class);
        // With openmissionwithtk the missions route opens that mission directly, passing the value
        // as ARG_MISSION_TOKEN, here 2.
        mission.openRoute(new HashMap<>(Map.of("routing", "missions", "openmissionwithtk", "2")));
        assertEquals("2", nextStarted(MissionActivity.class).getStringExtra("ARG_MISSION_TOKEN"));
        // action=exit finishes the mission screen.
        page(mission, "seimaiscall:page?action=exit");
        assertTrue(mission.isFinishing());
    }

    @Test
    public void aThemeWithoutListColoursStillShowsTheMissions() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        signIn();
        SeiMaisApplication.getInstance().getAppPreferences().getFeatures().setFeature(Feature.Courses, true);
        // The colours outlive each test's application, so they are cleared afterwards.
        SeiMaisApplication.getInstance().getAppColorsManager().update(AppColorsManager.LIST_COLORS, new ArrayList<>());
        // try/finally so the emptied colours are cleared even when an assertion fails.
        try {
            MissionsActivity activity = Robolectric.buildActivity(MissionsActivity.class).setup().get();
            waitUntil(() -> !activity.isLoading());
            ListView list = activity.findViewById(android.R.id.list);
            assertEquals(2, list.getAdapter().getCount());
            // The row is built only to run the colouring code; the test fails only if that throws.
            list.getAdapter().getView(0, null, list);
        } finally {
            SeiMaisApplication.getInstance().getAppColorsManager().clear();
        }
    }
}
