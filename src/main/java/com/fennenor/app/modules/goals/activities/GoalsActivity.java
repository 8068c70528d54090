/*
 * Hosts the goals web module, which counts as the root view when the app runs as a single module.
 * A section request records the section and closes the drawer for the four page sections defined
 * in GoalsModuleFragment. It then either creates the fragment with the section and params, or
 * switches an existing fragment to one of four tabs. Routes reuse the current fragment or a new
 * one.
 */
package com.fennenor.app.modules.goals.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.goals.fragments.GoalsModuleFragment;

public class GoalsActivity extends BaseWebviewModuleActivity {

    /**
     * Tab values; TAB_OTHERS also selects the user search anchor in GoalsModuleFragment.
     */
    public static final String TAB_FEED = "tabone";
    public static final String TAB_ME = "tabtwo";
    public static final String TAB_OTHERS = "tabthree";
    public static final String TAB_ACHIEVEMENTS = "tabfour";

    @Override
    public String getModuleName() {
        return "GoalsModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.goals);
    }

    @Override
    public boolean isRootView() {
        return isSingleModuleApp();
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        updateSectionData(section, params);

        // Only the four page sections close the drawer; tab sections such as TAB_FEED leave it as
        // it is.
        switch (section) {
            case GoalsModuleFragment.GOALS_GOALS_LIST_PAGE:
                closeDrawer();
                break;
            case GoalsModuleFragment.GOALS_GOAL_DETAILS_PAGE:
                closeDrawer();
                break;
            case GoalsModuleFragment.GOALS_OTHER_GOAL_DETAILS_PAGE:
                closeDrawer();
                break;
            case GoalsModuleFragment.GOALS_CHALLENGE_DETAILS_PAGE:
                closeDrawer();
                break;
        }

        GoalsModuleFragment module = (GoalsModuleFragment) getWebviewModule();
        // A new fragment gets the section and params. An existing one gets only tab switches, so a
        // page section such as GOALS_GOAL_DETAILS_PAGE is not forwarded to it.
        if (module == null) {
            final GoalsModuleFragment fragment = (GoalsModuleFragment) GoalsModuleFragment.newInstance(
                    section,
                    params
            );
            addWebViewModuleFragment(fragment);

        } else if (section.equals(GoalsActivity.TAB_FEED)) {
            module.loadTab(TAB_FEED);

        } else if (section.equals(GoalsActivity.TAB_ME)) {
            module.loadTab(TAB_ME);

        } else if (section.equals(GoalsActivity.TAB_OTHERS)) {
            module.loadTab(TAB_OTHERS);

        } else if (section.equals(GoalsActivity.TAB_ACHIEVEMENTS)) {
            module.loadTab(TAB_ACHIEVEMENTS);
        }
    }

    @Override
    public void loadRoute(Route route) {
        // Reuses the live fragment so the route loads into it instead of stacking a second one.
        GoalsModuleFragment module = (GoalsModuleFragment) getWebviewModule();
        if (module == null) {
            module = new GoalsModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }

}
