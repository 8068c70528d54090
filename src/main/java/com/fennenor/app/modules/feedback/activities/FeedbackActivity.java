/*
 * Hosts the feedback web module. A section request records the section and closes the drawer. It
 * then either builds the fragment with the section and params, or asks the existing fragment to
 * load one of the two known tabs. Other sections leave an existing fragment as it is. Routes reuse
 * the current fragment or a new one.
 */
package com.fennenor.app.modules.feedback.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.feedback.fragments.FeedbackModuleFragment;

public class FeedbackActivity extends BaseWebviewModuleActivity {

    public static final String TAB_ONE = "tabone";
    public static final String TAB_THREE = "tabthree";

    @Override
    public String getModuleName() {
        return "FeedbackModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.activity_feedback_title);
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        updateSectionData(section, params);
        closeDrawer();

        FeedbackModuleFragment module = (FeedbackModuleFragment) getWebviewModule();
        if (module == null) {
            // Only a new fragment receives params; the tab switches below pass the tab name alone.
            module = (FeedbackModuleFragment) FeedbackModuleFragment.newInstance(section, params);
            addWebViewModuleFragment(module);

        } else if (section.equals(FeedbackActivity.TAB_ONE)) {
            module.loadTab(TAB_ONE);

        } else if (section.equals(FeedbackActivity.TAB_THREE)) {
            module.loadTab(TAB_THREE);
        }
    }

    @Override
    public void loadRoute(Route route) {
        // With no fragment yet, a bare instance without a section is handed to the base class
        // together with the route.
        FeedbackModuleFragment module = (FeedbackModuleFragment) getWebviewModule();
        if (module == null) {
            module = new FeedbackModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }

}
