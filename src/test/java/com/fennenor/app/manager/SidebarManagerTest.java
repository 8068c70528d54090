/*
 * Exercises the sidebar drawer of GoalsActivity once its preferences are set: the Coins and
 * Vouchers features, a backoffice URL and one privacy link are all set before the activity is
 * built. Opening the drawer shows an unread count of 2, 120 coins and a tutorial row. Opening
 * notifications then hides the unread views, and after setDirty a reopened drawer refetches a feed
 * whose unread count is 0. The rest clicks each sidebar row and checks which screen or URL comes
 * next.
 */
package com.fennenor.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.v2.SettingsActivity;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.components.notifications.activities.NotificationsActivity;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.db.ApiDbHelper;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences.Feature;
import com.fennenor.app.ui.viewgroup.SidebarLayout;
import com.fennenor.app.util.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class SidebarManagerTest extends AppHost {

    @Test
    public void drawerShowsCoinsUnreadAndTutorialAndItsRowsOpenTheirScreens() {
        signIn(Packages.Package.Goals, Packages.Package.Notifications);
        // Everything below is set before GoalsActivity is built, and the assertions rely on those
        // values.
        AppPreferences prefs = SeiMaisApplication.getInstance().getAppPreferences();
        prefs.getFeatures().setFeature(Feature.Coins, true);
        prefs.getFeatures().setFeature(Feature.Vouchers, true);
        prefs.setBackofficeUrl(new Optional<>("https://acme.example/backoffice"));
        prefs.setPrivacyPolicyLinks(new Gson().fromJson("[{\"name\":\"Privacy\",\"url\":\"https://acme.example/privacy\"}]",
                new TypeToken<ArrayList<PrivacyPolicyLink>>() {}.getType()));
        GoalsActivity activity = Robolectric.buildActivity(GoalsActivity.class).setup().get();
        SidebarLayout sidebar = activity.getSidebarLayout();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        View indicator = activity.findViewById(R.id.notifications_indicator);
        View notifications = sidebar.findViewById(R.id.notifications_button);
        TextView unread = notifications.findViewById(R.id.count);
        TextView coins = sidebar.findViewById(R.id.profile_button).findViewById(R.id.count);
        // The tutorial row is looked up by a tag made of its icon's drawable id, a colon and its
        // label; findViewWithTag matches that whole string.
        String tutorial = R.drawable.question_circle + ":Show the tutorial";

        drawer.openDrawer(sidebar, false);
        // Polled until all three are shown. contentEquals compares the views' CharSequence text
        // without converting it first.
        waitUntil(() -> "2".contentEquals(unread.getText()) && "120 coins".contentEquals(coins.getText())
                && sidebar.findViewWithTag(tutorial) != null);
        assertEquals("2", ((TextView) activity.findViewById(R.id.notifications_unread)).getText().toString());
        sidebar.findViewWithTag(tutorial).performClick();
        // The tutorial row runs showTutorial() in the activity's module WebView instead of
        // starting a screen.
        assertEquals("javascript:showTutorial()", shadowOf(activity.getWebviewModule().webView).getLastLoadedUrl());

        notifications.performClick();
        nextStarted(NotificationsActivity.class);
        // Once notifications are opened the toolbar indicator hides at once; the drawer's count
        // hides afterwards, hence the wait below.
        assertEquals(View.GONE, indicator.getVisibility());
        waitUntil(() -> unread.getVisibility() == View.GONE);
        // Refetched from the stand-in once the cache is marked dirty, the count stays 0.
        ApiDbHelper db = SeiMaisApplication.getInstance().getApiDbHelper();
        // setDirty removes the cached feed, which the wait below detects. Closing and reopening
        // the drawer then fetches it again, and the second wait sees the new copy in the cache.
        SeiMaisApplication.getInstance().getSidebarManager().setDirty();
        waitUntil(() -> db.getApiResponse(NotificationsFeedResponse.class) == null);
        drawer.closeDrawer(sidebar, false);
        drawer.openDrawer(sidebar, false);
        waitUntil(() -> db.getApiResponse(NotificationsFeedResponse.class) != null);
        // Lets the main thread apply the refetched feed before the views are checked.
        shadowOf(activity.getMainLooper()).idle();
        // The refetched feed reports 0 unread, so both the count and the indicator stay hidden.
        assertEquals(0, ((NotificationsFeedResponse) db.getApiResponse(NotificationsFeedResponse.class)).getUnread());
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals(View.GONE, indicator.getVisibility());

        // The profile and voucher rows both open HomeWebActivity, and settings opens
        // SettingsActivity.
        sidebar.findViewById(R.id.profile_button).performClick();
        nextStarted(HomeWebActivity.class);
        sidebar.findViewById(R.id.voucher_button).performClick();
        nextStarted(HomeWebActivity.class);
        sidebar.findViewById(R.id.settings_button).performClick();
        nextStarted(SettingsActivity.class);
        // The backoffice and privacy rows open their configured URLs, which next() returns.
        sidebar.findViewById(R.id.backoffice_url).performClick();
        assertEquals("https://acme.example/backoffice", next());
        ((ViewGroup) sidebar.findViewById(R.id.privacy_policy_links)).getChildAt(0).performClick();
        assertEquals("https://acme.example/privacy", next());

        // Opening notifications directly loads the notifications package page.
        NotificationsActivity page = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .contains("/packages/notifications/index.html?"));
    }
}
