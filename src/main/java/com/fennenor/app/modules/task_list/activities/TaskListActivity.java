/*
 * Hosts the task list as one web-view module fragment, reusing the fragment already attached when
 * there is one. Routes and section requests both end in that fragment: a route is handed over with
 * it, and a section either creates the fragment with that tab or switches tabs on the existing
 * one.
 */
package com.fennenor.app.modules.task_list.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.task_list.fragments.ModuleFragment;

public class TaskListActivity extends BaseWebviewModuleActivity {
    public static final String TAB_ONE = "tabone";
    public static final String TAB_THREE = "tabthree";

    @Override
    public void loadRoute(Route route) {
        ModuleFragment fragment = (ModuleFragment)getWebviewModule();
        if(fragment == null) fragment = new ModuleFragment();
        addWebViewModuleFragment(route,fragment);
    }

    @Override
    public String getModuleName() {
        return "TaskListModule";
    }
    @Override
    public void loadSectionByName(String section, String... arguments) {
        updateSectionData(section, arguments);
        closeDrawer();
        ModuleFragment fragment = (ModuleFragment)getWebviewModule();
        if(fragment == null){
            fragment = (ModuleFragment)ModuleFragment.newInstance(section, arguments);
            addWebViewModuleFragment(fragment);
            return;
        }
        // Only the two tab constants switch tabs on an existing fragment; any other section name
        // keeps the current tab, though updateSectionData and closeDrawer above have still run.
        if(section.equals(TAB_ONE)){
            fragment.loadTab(TAB_ONE);
        }else if(section.equals(TAB_THREE)){
            fragment.loadTab(TAB_THREE);
        }
    }
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.activity_user_tasks_list_title);
    }

}
