/*
 * Hosts the evaluation web module, where section requests and deep-link routes both end up in one
 * ModuleFragment held by the base activity. loadSectionByName records the section before looking
 * up the fragment, so a fragment built afterwards is created with the same section and params.
 * loadRoute reuses the existing fragment when there is one.
 */
package com.fennenor.app.modules.evaluation.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.evaluation.fragments.ModuleFragment;

public class EvaluationActivity extends BaseWebviewModuleActivity {

    /**
     * Section names; TAB_LOGS is the only one ModuleFragment maps to its own anchor.
     */
    public static final String TAB_HOME = "tabone";
    public static final String TAB_PLAY = "tabtwo";
    public static final String TAB_LOGS = "tabthree";
    public static final String TAB_RANKING = "ranking";

    @Override
    public String getModuleName() {
        return "EvaluationModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.evaluation);
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        updateSectionData(section, params);
        closeDrawer();

        // When a fragment already exists, recording the section and closing the drawer is all this
        // method does.
        ModuleFragment module = (ModuleFragment) getWebviewModule();
        if (module == null) {
            module = (ModuleFragment) ModuleFragment.newInstance(section, params);
            addWebViewModuleFragment(module);
        }
    }

    @Override
    public void loadRoute(Route route) {
        ModuleFragment module = (ModuleFragment) getWebviewModule();
        if (module == null) {
            module = new ModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }
}
