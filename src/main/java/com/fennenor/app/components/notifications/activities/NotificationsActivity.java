/*
 * Loads the notifications web module into an Html5Webview and passes the page's events back to
 * this activity. The web view follows the activity lifecycle: it pauses and resumes with it and is
 * destroyed in onDestroy. The inner client turns each page event into activity behaviour, covering
 * loading state, info dialogs, leaving, routing, milestones, outside links and opening a mission.
 */
package com.fennenor.app.components.notifications.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.fennenor.app.R;
import com.fennenor.app.activities.BaseClosableActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.ui.view.Html5WebViewClient;
import com.fennenor.app.ui.view.Html5Webview;
import com.fennenor.app.util.PopupMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Modal screen showing the "notifications" web package, opened from the sidebar, whose click marks
 * the notifications as read.
 */
public class NotificationsActivity extends BaseClosableActivity {

    public static final String MODULE_NAME = "notifications";

    private Html5Webview mWebview;

    public static Intent getIntent(Context context) {
        return new Intent(context, NotificationsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_notifications);

        mWebview = findViewById(R.id.webview);
        // Loaded once, with an empty parameter map; the page is not reloaded on resume.
        mWebview.loadApp(new NotificationsWebViewClient(), MODULE_NAME, new HashMap<>());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebview.onResume();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the base class finishes destroying the activity.
        mWebview.destroy();
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.host_notifications_title);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Notifications View";
    }

    private class NotificationsWebViewClient extends Html5WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading state when any page load finishes, whatever the page's own loading
            // events last set.
            setLoading(false);
        }

        @Override
        public void onShowMessageEvent(String message) {
            PopupMessage.showInfoDialog(NotificationsActivity.this, message);
        }

        @Override
        public void onShowLoadingEvent(boolean visible) {
            setLoading(visible);
        }

        @Override
        public void onShowLoadingFromCacheEvent(boolean visible) {
            // Same as onShowLoadingEvent, but through the two-argument setLoading with true, for
            // loads served from cache.
            setLoading(visible, true);
        }

        @Override
        public void onExitEvent() {
            // Exit goes through onBackPressed, so it leaves the screen the way the back key does.
            onBackPressed();
        }

        @Override
        public void onRouteEvent(Map<String, String> parameters) {
            openRoute(parameters);
        }

        @Override
        public void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener listener) {
            // The call is qualified with NotificationsActivity.this because an unqualified call
            // would resolve to this inner method and recurse.
            NotificationsActivity.this.handleMilestonesAchieved(milestones, listener);
        }

        @Override
        public void onOpenUrl(String url) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        @Override
        public void onShowMissionMilestone(String missionToken, String missionJson) {
            // Mission milestones open the mission screen with the token and its JSON.
            NavigationManager.openMission(NotificationsActivity.this, missionToken, missionJson);
        }
    }
}
