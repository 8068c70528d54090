/*
 * Hosts the contests web module. loadRoute reuses the current ContestsModuleFragment or creates
 * one before passing it the route. loadSectionByName closes the drawer and creates a fragment only
 * when none exists. An existing fragment is left on whatever it shows, since this module has no
 * tab switching.
 */
package com.fennenor.app.modules.contests.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.contests.fragments.ContestsModuleFragment;

public class ContestsActivity extends BaseWebviewModuleActivity {
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.contests);
    }

    @Override
    public String getModuleName() {
        return "ContestsModule";
    }

    @Override
    public void loadRoute(Route route) {
        ContestsModuleFragment contestsModuleFragment = (ContestsModuleFragment) getWebviewModule();
        if (contestsModuleFragment == null)
            contestsModuleFragment = new ContestsModuleFragment();
        addWebViewModuleFragment(route, contestsModuleFragment);
    }

    @Override
    public void loadSectionByName(String section, String... parameters) {
        updateSectionData(section, parameters);
        // The drawer is closed on every section load, including when a fragment already exists and
        // nothing else changes.
        closeDrawer();
        ContestsModuleFragment contestsModuleFragment = (ContestsModuleFragment) getWebviewModule();
        // Only a missing fragment triggers a load; the section then becomes the new instance's
        // starting tab.
        if (contestsModuleFragment == null)
            addWebViewModuleFragment((ContestsModuleFragment) ContestsModuleFragment.newInstance(section, parameters));
    }
}
