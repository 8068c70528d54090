/*
 * Fragment for the goals web module. It picks the page anchor and query parameters from a route,
 * or from the section and its positional params. It also mirrors the sidebar's unread notification
 * count into the page. The notification listener is registered under a fixed key in onViewCreated
 * and unregistered by that same key in onDestroyView.
 */
package com.fennenor.app.modules.goals.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.storage.FeaturesPreferences;

import java.util.HashMap;

public class GoalsModuleFragment extends WebViewModuleFragment {

    /**
     * Register and unregister must use this same key for the listener to be removed.
     */
    private static final String GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY = "GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY";

    public static final String MODULE_NAME = "goals";
    public static final String GOALS_GOALS_LIST_PAGE = "GOALS_GOALS_LIST_PAGE";
    public static final String GOALS_GOAL_DETAILS_PAGE = "GOALS_GOAL_DETAILS_PAGE";
    public static final String GOALS_CHALLENGE_DETAILS_PAGE = "GOALS_CHALLENGE_DETAILS_PAGE";
    public static final String GOALS_OTHER_GOAL_DETAILS_PAGE = "GOALS_OTHER_GOAL_DETAILS_PAGE";

    public static Fragment newInstance(String section, String... params) {
        return newInstance(new GoalsModuleFragment(), section, params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered only after the base view setup has run, so callbacks start once the view
        // exists.
        registerNotificationsRefresh();
    }

    private void registerNotificationsRefresh() {
        SeiMaisApplication.getInstance().getSidebarManager()
                .registerNotificationsRefreshListenerEvent(
                        GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY,
                        new SidebarManager.NotificationsRefreshListener() {
                            @Override
                            public void unreadCount(int unreadCount) {
                                // Skips the update when the fragment is not attached, since the
                                // sidebar may report a count after the fragment has left its
                                // activity.
                                if (!isAdded()) return;
                                // A count of 0 hides the side menu dot; any other count is passed
                                // to the page, e.g. 3 runs showSideMenuDot(3).
                                if (unreadCount == 0)
                                    webView.loadUrl("javascript:hideSideMenuDot()");
                                else
                                    webView.loadUrl("javascript:showSideMenuDot(" + unreadCount + ")");
                            }
                        }
                );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listener once the view is gone so later counts no longer reach this
        // fragment's WebView.
        SeiMaisApplication.getInstance().getSidebarManager()
                .unregisterNotificationsRefreshListenerEvent(GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.goals);
    }

    @Override
    public boolean isRootView() {
        return getBaseActivity().isSingleModuleApp();
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty()) {
            // A route anchor wins. Without a route, each known section maps to a fixed page
            // anchor, e.g. GOALS_GOAL_DETAILS_PAGE gives #goalDetailsPage. Any other section, or a
            // route without an anchor, uses the base anchor.
            return mRoute.get().getAnchor().isEmpty() ?
                    super.getAnchor() : mRoute.get().getAnchor().get();

        } else if (mSection.equals(GoalsActivity.TAB_OTHERS))
            return "#searchUserPage";
        else if (mSection.equals(GoalsModuleFragment.GOALS_GOAL_DETAILS_PAGE))
            return "#goalDetailsPage";
        else if (mSection.equals(GoalsModuleFragment.GOALS_CHALLENGE_DETAILS_PAGE))
            return "#challengeDetailsPage";
        else if (mSection.equals(GoalsModuleFragment.GOALS_GOALS_LIST_PAGE))
            return "#goalsListPage";
        else if (mSection.equals(GoalsModuleFragment.GOALS_OTHER_GOAL_DETAILS_PAGE))
            return "#investOnGoalPage";

        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        final HashMap<String, String> parameters = new HashMap<>();
        // evaluationAvailable is sent only when the Evaluation feature is on; otherwise the key is
        // left out rather than sent as "0".
        if (mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Evaluation))
            parameters.put("evaluationAvailable", "1");

        // A route supplies every further parameter. Without a route, params are read by position
        // for each section, and with no params only the feature flag is sent.
        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());

        } else if (mParameters.length == 0) {
            return parameters;

        } else {
            // Example: GOALS_CHALLENGE_DETAILS_PAGE with params ("42", "abc") gives
            // challenge_id=42 and other_public_token=abc. With ("42") alone, the token is left
            // out.
            if (mSection.equals(GoalsModuleFragment.GOALS_GOAL_DETAILS_PAGE)) {
                // Only the first param is used as goal_id; any extra params are ignored.
                parameters.put("goal_id", mParameters[0]);
                return parameters;

            } else if (mSection.equals(GoalsModuleFragment.GOALS_CHALLENGE_DETAILS_PAGE)) {
                parameters.put("challenge_id", mParameters[0]);
                if (mParameters.length == 2 && mParameters[1] != null)
                    parameters.put("other_public_token", mParameters[1]);
                return parameters;

            } else if (mSection.equals(GoalsModuleFragment.GOALS_OTHER_GOAL_DETAILS_PAGE)) {
                // This section takes two params in order: the other goal id, then the public
                // token.
                parameters.put("other_goal_id", mParameters[0]);
                parameters.put("other_public_token", mParameters[1]);
                return parameters;
            }
            // Parameters given for a section that takes none
            return null;
        }
        // Reached only from the route branch, since every non-route branch returns earlier.
        return parameters;
    }
}
