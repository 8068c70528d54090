/*
 * Checks that each web-page module screen opens its package's page at the anchor for its given
 * section, stays open, and answers a section switch with the expected JavaScript call. The checks
 * run row by row from the MODULES table. Two more tests follow page routing. A routing URL from
 * the home or mission page starts the target module, while an unknown or incomplete path starts
 * nothing and shows the server-error dialog. A module opened after sign-out broadcasts a restart
 * and goes back to LandingActivity. Sign-in, screen opening, page URLs and started intents all go
 * through helpers inherited from ModuleHost.
 */
package com.fennenor.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.components.missions.activities.MissionActivity;
import com.fennenor.app.ui.view.Html5Webview;

import com.fennenor.app.api.model.Packages.Package;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.competitions.activities.CompetitionsActivity;
import com.fennenor.app.modules.contests.activities.ContestsActivity;
import com.fennenor.app.modules.contribute.activities.ContributeActivity;
import com.fennenor.app.modules.evaluation.activities.EvaluationActivity;
import com.fennenor.app.modules.exchange.activities.ExchangeActivity;
import com.fennenor.app.modules.feedback.activities.FeedbackActivity;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.modules.home_web.activities.ProfileActivity;
import com.fennenor.app.modules.hotornot.activities.HotOrNotActivity;
import com.fennenor.app.modules.innovation.activities.InnovationActivity;
import com.fennenor.app.modules.lean.activities.LeanActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.modules.myCareer.activities.MyCareerActivity;
import com.fennenor.app.modules.recognition.activities.RecognitionActivity;
import com.fennenor.app.modules.task_list.activities.TaskListActivity;
import com.fennenor.app.modules.users.activities.UsersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Shares ModuleHost's helpers (signIn, open, page, nextStarted, lastUrl) and its static sPage,
 * which the assertions read as the URL the module last loaded.
 */
public class ModulesTest extends ModuleHost {

    /** Activity, package, first section, the anchor it opens at, a second section and the call it makes. */
    private static final Object[][] MODULES = {
            {HomeWebActivity.class, Package.Home, "me", "#mePage", "tabtwo", "changeToTab('tabtwo')"},
            {ProfileActivity.class, Package.Home, null, "#externalRouting", null, null},
            {BoardGamesActivity.class, Package.BoardGames, "tabfour", "#achievementsTabs", "tabone", "changeToTab('tabone')"},
            {CompetitionsActivity.class, Package.Competitions, "tabthree", "#searchUserPage", "ranking", "changeToTab('tabfour')"},
            {ContestsActivity.class, Package.Contests, "", "", null, null},
            {ContributeActivity.class, Package.Contribute, "CONTRIBUTE_DETAILS_PAGE", "#contributeDetailsPage", "achievements", "swapToAchievementsPage()"},
            {EvaluationActivity.class, Package.Evaluation, "tabthree", "#searchUserPage", null, null},
            {ExchangeActivity.class, Package.Exchange, "categories", "", "transactions", "exchangeTransactionsPage()"},
            {FeedbackActivity.class, Package.Feedback, "tabone", "", "tabthree", "changeToTab('tabthree')"},
            {GoalsActivity.class, Package.Goals, "tabthree", "#searchUserPage", "tabone", "changeToTab('tabone')"},
            {HotOrNotActivity.class, Package.HotOrNot, "EXPERIMENT_PREVIEW", "#comparisonPreviewPage", "conquistas", "hotOrNotAchievementsPage()"},
            {InnovationActivity.class, Package.Innovation, "CONTRIBUTE_DETAILS_PAGE", "#innovationDetailsView", "tabtwo", "changeToTab('tabtwo')"},
            {LeanActivity.class, Package.Lean, "tabthree", "#searchUserPage", "tabone", "changeToTab('tabone')"},
            {LearnWebActivity.class, Package.Learn, "tabthree", "#mePage", "tabtwo", "changeToTab('tabtwo')"},
            {MyCareerActivity.class, Package.MyCareer, "tabthree", "#searchUserPage", "tabone", "changeToTab('tabone')"},
            {RecognitionActivity.class, Package.Recognition, "me", "#mePage", "feed", "recognitionFeedPage()"},
            {TaskListActivity.class, Package.TaskList, "tabone", "", "tabthree", "changeToTab('tabthree')"},
            {UsersActivity.class, Package.Users, "me", "#mePage", "tabtwo", "changeToTab('tabtwo')"},
    };

    /**
     * A null first section means the row opens through ProfileActivity.getIntent, and a null
     * second section skips the switch step. The module names gathered along the way must all
     * differ, so a new row whose getModuleName repeats another's fails the final count.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void everyModuleOpensItsPageAtItsSectionAndSwitchesSections() {
        // Signs in with every Package value, so one sign-in covers all 18 rows.
        signIn(Package.values());
        Set<String> screenNames = new HashSet<>();
        for (Object[] m : MODULES) {
            // Column 0 of every row holds a BaseWebviewModuleActivity subclass, which is what the
            // unchecked cast relies on.
            Class<? extends BaseWebviewModuleActivity> type = (Class<? extends BaseWebviewModuleActivity>) m[0];
            // Only the ProfileActivity row has a null section. Every other row goes through
            // NavigationManager with its section name, e.g. "tabfour" for BoardGamesActivity.
            Intent intent = m[2] == null ? ProfileActivity.getIntent(app())
                    : NavigationManager.getIntent(app(), type, (String) m[2], "tk-1");
            BaseWebviewModuleActivity activity = open(type, intent);
            // The assertions below take sPage, read right after open, as this row's page URL.
            String url = sPage;
            // The URL doubles as the failure message, so a wrong page shows what was loaded.
            assertTrue(url, url.startsWith(pagePrefix((Package) m[1])));
            // The anchor is everything from the first '#' to the end, or "" when there is none. A
            // URL ending "index.html#searchUserPage" gives "#searchUserPage" for
            // CompetitionsActivity, while ContestsActivity, ExchangeActivity, FeedbackActivity and
            // TaskListActivity expect no anchor at all.
            assertEquals(type.getName(), m[3], url.contains("#") ? url.substring(url.indexOf('#')) : "");
            // The class name is the failure message, naming the row whose screen closed itself on
            // opening.
            assertFalse(type.getName(), activity.isFinishing());
            screenNames.add(activity.getModuleName());
            if (m[4] != null) {
                // The section name and the call need not match: CompetitionsActivity's "ranking"
                // must give changeToTab('tabfour'), and ExchangeActivity's "transactions" must
                // give exchangeTransactionsPage(). Either way the call is expected as the page's
                // last URL, prefixed with "javascript:".
                activity.loadSectionByName((String) m[4]);
                assertEquals("javascript:" + m[5], lastUrl(activity));
            }
        }
        // The set drops repeats, so the 18 rows need 18 distinct module names for the sizes to
        // match.
        assertEquals(MODULES.length, screenNames.size());
    }

    /** The home page routes to the package's module, which opens its page at the route. */
    private static void route(BaseWebviewModuleActivity home, Package pkg, Class<? extends BaseWebviewModuleActivity> type) {
        // The home page is handed a routing URL naming the package. opentest=1 is an extra
        // parameter that the target module's page URL must carry over.
        page(home, "seimaiscall:?routing=" + pkg.name + "&opentest=1");
        // Opens the intent the routing started for the target class, so the check below sees that
        // module's page.
        open(type, nextStarted(type));
        // All three must hold at once: the package's page prefix, the carried opentest=1, and the
        // "#externalRouting" anchor at the very end.
        assertTrue(sPage, sPage.startsWith(pagePrefix(pkg)) && sPage.contains("opentest=1")
                && sPage.endsWith("#externalRouting"));
    }

    /**
     * Only Home, Goals and Missions are signed in. The unknown path and the quiz path must then
     * fail without starting any screen.
     */
    @Test
    public void pageRoutesOpenTheirModuleAtTheRouteAndUnknownPathsShowAnError() {
        signIn(Package.Home, Package.Goals, Package.Missions);
        // Home opens first at "tabone" because route() hands its routing URL to this screen.
        BaseWebviewModuleActivity home = open(HomeWebActivity.class, NavigationManager.getIntent(app(), HomeWebActivity.class, "tabone"));
        route(home, Package.Goals, GoalsActivity.class);

        // A mission page routes by path, through DeepLinkFactory's string routes.
        MissionActivity mission = open(MissionActivity.class, MissionActivity.getIntent(app(), "m-1", null));
        Html5Webview missionPage = mission.findViewById(R.id.webview);
        // Calls the mission page's WebViewClient directly, as a navigation from the page would, so
        // the mission screen's own routing is what gets tested.
        shadowOf(missionPage).getWebViewClient().shouldOverrideUrlLoading(missionPage, "seimaiscall:?routing=goals/me");
        Intent goals = nextStarted(GoalsActivity.class);
        // The "me" part of "goals/me" is expected to become the route parameter openmygoalslist
        // with the value "1".
        assertEquals("1", NavigationManager.getModuleRoute(goals).get().getParameters().get("openmygoalslist"));
        shadowOf(missionPage).getWebViewClient().shouldOverrideUrlLoading(missionPage, "seimaiscall:?routing=nowhere/at-all");
        // Null means no screen at all was started for "nowhere/at-all".
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The error is the server_error string, shown in the latest dialog's content view.
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(app().getString(R.string.server_error), error.getText().toString());
        // So does a quiz path without its kind.
        ShadowDialog.getLatestDialog().dismiss();
        // The earlier error dialog was dismissed first, so isShowing below passes only if this
        // path opens a new one.
        shadowOf(missionPage).getWebViewClient().shouldOverrideUrlLoading(missionPage, "seimaiscall:?routing=learn/quiz/42");
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * One open must have three effects: the restart broadcast, LandingActivity started, and the
     * module finishing.
     */
    @Test
    public void aModuleOpenedSignedOutRestartsTheAppFromLanding() {
        signIn(Package.Goals);
        app().getAppPreferences().reset(); // signs out; the container stays
        BaseWebviewModuleActivity goals = open(GoalsActivity.class, NavigationManager.getIntent(app(), GoalsActivity.class, "tabone"));

        // Any broadcast sent so far with the action "com.package.ACTION_RESTART" satisfies this.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.package.ACTION_RESTART".equals(sent.getAction())));
        // LandingActivity must be the next screen started after the module.
        nextStarted(LandingActivity.class);
        assertTrue(goals.isFinishing());
    }
}
