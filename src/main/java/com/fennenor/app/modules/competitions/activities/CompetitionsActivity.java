/*
 * Hosts the competitions web module and routes navigation to it. Deep-link routes and section
 * names both reuse the current CompetitionsModuleFragment when one exists. When none exists, a new
 * fragment starts on the requested section. When one exists, it is told to switch tabs in its
 * page.
 */
package com.fennenor.app.modules.competitions.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.competitions.fragments.CompetitionsModuleFragment;

public class CompetitionsActivity extends BaseWebviewModuleActivity {
    /**
     * Section names compared in loadSectionByName; home, play and logs equal the tab ids the
     * fragment passes to changeToTab, while ranking is matched by this name only.
     */
    public static final String TAB_HOME = "tabone";
    public static final String TAB_PLAY = "tabtwo";
    public static final String TAB_LOGS = "tabthree";
    public static final String TAB_RANKING = "ranking";

    @Override
    protected String getActionBarTitle() {
        return this.getString(R.string.competitions);
    }

    @Override
    public String getModuleName() {
        return "CompetitionsModule";
    }

    @Override
    public void loadRoute(Route route) {
        CompetitionsModuleFragment competitionsModuleFragment = (CompetitionsModuleFragment) getWebviewModule();
        // A missing fragment is replaced by a fresh one, so addWebViewModuleFragment always gets a
        // fragment to load the route into.
        if (competitionsModuleFragment == null)
            competitionsModuleFragment = new CompetitionsModuleFragment();
        addWebViewModuleFragment(route, competitionsModuleFragment);
    }

    @Override
    public void loadSectionByName(String section, String... parameters) {
        // Runs before the fragment lookup, so it happens on both the create path and the
        // tab-switch path.
        updateSectionData(section, parameters);
        CompetitionsModuleFragment competitionsModuleFragment = (CompetitionsModuleFragment) getWebviewModule();
        if (competitionsModuleFragment == null) {
            // With no fragment yet, the section and parameters go into the new instance, and the
            // return skips the tab calls below.
            addWebViewModuleFragment((CompetitionsModuleFragment) CompetitionsModuleFragment.newInstance(section, parameters));
            return;
        }

        // An existing fragment switches tab through JavaScript; a section matching none of the
        // four names does nothing.
        if (section.equals(TAB_HOME))
            competitionsModuleFragment.loadTabHome();
        else if (section.equals(TAB_PLAY))
            competitionsModuleFragment.loadTabPlay();
        else if (section.equals(TAB_LOGS))
            competitionsModuleFragment.loadTabActivityLogs();
        else if (section.equals(TAB_RANKING))
            competitionsModuleFragment.loadTabRanking();
    }
}
