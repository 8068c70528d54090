/*
 * Hosts the contribute web module. loadRoute and loadSectionByName either reuse the current
 * ContributeModuleFragment or create a new one that starts on the given section. For an existing
 * fragment, the "contributes" and "achievements" sections switch pages inside the web view through
 * JavaScript calls.
 */
package com.fennenor.app.modules.contribute.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.contribute.fragments.ContributeModuleFragment;

public class ContributeActivity extends BaseWebviewModuleActivity {
    /**
     * Section names matched in loadSectionByName to the fragment's dashboard and achievements
     * pages.
     */
    public static final String TAB_CONTRIBUTES = "contributes";
    public static final String TAB_ACHIEVEMENTS = "achievements";

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        return this.getString(R.string.contribute);
    }

    @Override
    public String getModuleName() {
        return "ContributeModule";
    }

    @Override
    public void loadRoute(Route route) {
        ContributeModuleFragment contributeModuleFragment = (ContributeModuleFragment) getWebviewModule();
        if (contributeModuleFragment == null)
            contributeModuleFragment = new ContributeModuleFragment();
        addWebViewModuleFragment(route, contributeModuleFragment);
    }

    @Override
    public void loadSectionByName(String section, String... parameters) {
        // Runs before the fragment lookup, so it applies to both creating a fragment and switching
        // its page.
        updateSectionData(section, parameters);
        ContributeModuleFragment contributeModuleFragment = (ContributeModuleFragment) getWebviewModule();
        if (contributeModuleFragment == null) {
            // A new fragment starts on the section directly, so the page-switch calls below are
            // skipped by the return.
            addWebViewModuleFragment((ContributeModuleFragment) ContributeModuleFragment.newInstance(section, parameters));
            return;
        }

        // Section names other than these two cause no page change when the fragment already
        // exists.
        if (section.equals(TAB_CONTRIBUTES))
            contributeModuleFragment.loadDashboardPage();
        else if (section.equals(TAB_ACHIEVEMENTS))
            contributeModuleFragment.loadAchievementsPage();

    }
}
