/*
 * Hosts the innovation web-view module and sends navigation requests to one reused fragment. A
 * route or section loads into the existing fragment when there is one; otherwise a new fragment is
 * created and added.
 */
package com.fennenor.app.modules.innovation.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.innovation.fragments.InnovationModuleFragment;

public class InnovationActivity extends BaseWebviewModuleActivity {

	public static final String TAB_ONE = "tabone";
	private static final String TAB_TWO = "tabtwo";
	private static final String TAB_THREE = "tabthree";
	private static final String TAB_FOUR = "tabfour";

	@Override
	protected String getActionBarTitle() {
		return  this.getString(R.string.innovation);
	}

    @Override
	public String getModuleName() {
		return "InnovationModule";
	}

  @Override public void loadRoute(Route route) {
    InnovationModuleFragment module =
        (InnovationModuleFragment) getWebviewModule();
    addWebViewModuleFragment(route, module == null ? new InnovationModuleFragment() : module);
  }

  @Override
	public void loadSectionByName(final String name, final String...params) {
        // This runs before the fragment check, so it happens both when a fragment is created and
        // when an existing one switches tab.
        updateSectionData(name, params);

		InnovationModuleFragment module =
				(InnovationModuleFragment) getWebviewModule();
		if (module == null) {
			InnovationModuleFragment fragment = (InnovationModuleFragment) InnovationModuleFragment.newInstance(name, params);
			addWebViewModuleFragment(fragment);
            return;
		}

		// With an existing fragment, only the four tab names trigger loadTab; any other name
		// leaves the fragment unchanged here.
		if (name.equals(TAB_ONE)) {
			module.loadTab(TAB_ONE);
		} else if (name.equals(TAB_TWO)) {
			module.loadTab(TAB_TWO);
		} else if (name.equals(TAB_THREE)) {
			module.loadTab(TAB_THREE);
		} else if (name.equals(TAB_FOUR)) {
			module.loadTab(TAB_FOUR);
		}
	}
}
