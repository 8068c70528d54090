/*
 * Hosts the HotOrNot web module. loadRoute reuses the fragment already shown or creates one.
 * loadSectionByName records the section, closes the drawer for EXPERIMENT_PREVIEW, creates the
 * fragment when none exists, and otherwise switches it to the dashboard or achievements page.
 */
package com.fennenor.app.modules.hotornot.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.hotornot.fragments.HotOrNotModuleFragment;

public class HotOrNotActivity extends BaseWebviewModuleActivity {

    /**
     * Compared with equals, so matching is exact and case-sensitive.
     */
    public static final String TAB_DASHBOARD = "comparações";
    public static final String TAB_ACHIEVEMENTS = "conquistas";

    @Override
    public void loadRoute(Route route) {
        HotOrNotModuleFragment module = (HotOrNotModuleFragment) getWebviewModule();
        addWebViewModuleFragment(route, module != null? module : new HotOrNotModuleFragment());
    }

    @Override
    public void loadSectionByName(String sectionName, String... extras) {
        updateSectionData(sectionName, extras);

        // Only EXPERIMENT_PREVIEW closes the drawer, and it then goes on to the same fragment
        // handling as any other section.
        switch (sectionName) {
            case "EXPERIMENT_PREVIEW":
                closeDrawer();
                break;
        }

        HotOrNotModuleFragment hotOrNotFragment = (HotOrNotModuleFragment) getWebviewModule();

        if(hotOrNotFragment == null) {
            hotOrNotFragment = (HotOrNotModuleFragment) HotOrNotModuleFragment.newInstance(sectionName, extras);
            addWebViewModuleFragment(hotOrNotFragment);
            return;
        }

        // A name other than the two tabs leaves an existing fragment unchanged.
        if(sectionName.equals(TAB_DASHBOARD)) {
            hotOrNotFragment.loadDashboardPage();
        }
        else if(sectionName.equals(TAB_ACHIEVEMENTS)) {
            hotOrNotFragment.loadAchievementsPage();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.hotornot);
    }

    @Override
    public String getModuleName() {
        return "HotOrNotModule";
    }
}
