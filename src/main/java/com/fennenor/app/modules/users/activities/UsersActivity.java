/*
 * Hosts the users web-view module, reusing the attached UsersModuleFragment when there is one.
 * Routes are handed to that fragment; a section request creates it with that section as the
 * starting tab, or otherwise passes the section name to loadTab.
 */
package com.fennenor.app.modules.users.activities;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.users.fragments.UsersModuleFragment;

public class UsersActivity extends BaseWebviewModuleActivity {

    @Override
    public void loadRoute(Route route) {
        UsersModuleFragment fragment = (UsersModuleFragment)getWebviewModule();
        if(fragment == null) fragment = new UsersModuleFragment();
        addWebViewModuleFragment(route,fragment);
    }

    @Override
    public String getModuleName() {
        return "Users";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getModuleName();
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }


    @Override
    public void loadSectionByName(String section, String... arguments) {
        updateSectionData(section, arguments);
        UsersModuleFragment fragment = (UsersModuleFragment)getWebviewModule();
        if(fragment == null){
            fragment = (UsersModuleFragment)UsersModuleFragment.newInstance(section, arguments);
            addWebViewModuleFragment(fragment);
        }else{
            // There is no section filter and no drawer close here, so every section name reaches
            // loadTab unchanged.
            fragment.loadTab(section);
        }
    }
}
