/*
 * Hosts the my-career web module in one ModuleFragment, reusing it if it is already present. A
 * route is handed to the base activity together with that fragment. A section request creates the
 * fragment when none exists; otherwise it switches the existing fragment to one of the four tab
 * keys.
 */
package com.fennenor.app.modules.myCareer.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.myCareer.fragments.ModuleFragment;

public class MyCareerActivity extends BaseWebviewModuleActivity {

    /**
     * Tab keys are sent unchanged both as section names and to the fragment's loadTab.
     */
    public static final String TAB_ONE = "tabone";
    public static final String TAB_TWO = "tabtwo";
    public static final String TAB_THREE = "tabthree";
    public static final String TAB_FOUR = "tabfour";

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.my_career);
    }

    @Override
    public String getModuleName() {
        return "MyCareerModule";
    }

    @Override
    public boolean isRootView() {
        // This is the root view only when the app runs as a single module.
        return isSingleModuleApp();
    }

    @Override
    public void loadRoute(Route route) {

        // The cast assumes the current web module is a ModuleFragment; a new fragment is used only
        // when none is shown.
        ModuleFragment currentFragment = ((ModuleFragment) getWebviewModule());
        if(currentFragment == null) currentFragment = new ModuleFragment();

        addWebViewModuleFragment(route, currentFragment);

    }

    @Override
    public void loadSectionByName(String name, String... parameters) {

        // Section data is recorded and the drawer closed before the fragment is chosen.
        updateSectionData(name, parameters);

        closeDrawer();

        ModuleFragment currentFragment = ((ModuleFragment) getWebviewModule());
        // A new fragment gets the name and parameters; on an existing fragment, only the four tab
        // names have an effect and the parameters are not used.
        if(currentFragment == null){
            currentFragment = (ModuleFragment)ModuleFragment.newInstance(name, parameters);
            addWebViewModuleFragment(currentFragment);
        } else {

            if (name.equals(TAB_ONE)){
                currentFragment.loadTab(TAB_ONE);
            } else if (name.equals(TAB_TWO)){
                currentFragment.loadTab(TAB_TWO);
            } else if (name.equals(TAB_THREE)){
                currentFragment.loadTab(TAB_THREE);
            } else if (name.equals(TAB_FOUR)){
                currentFragment.loadTab(TAB_FOUR);
            }

        }

    }

}
