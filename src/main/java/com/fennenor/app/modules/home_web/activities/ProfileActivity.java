/*
 * Opens the home web module as a standalone profile screen. The route carries the parameter
 * openstandaloneprofile=1 and the anchor "#externalRouting". onCreate restores that route before
 * the base class is created. isHome returns false, so the hosted fragment's isRootView is false
 * too. Section switching is ignored.
 */
package com.fennenor.app.modules.home_web.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.home_web.fragments.HomeWebModuleFragment;

import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends BaseWebviewModuleActivity {

    public static Intent getIntent(Context context) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("openstandaloneprofile", "1");
        Route route = new Route(HomeWebModuleFragment.MODULE_NAME, parameters);
        route.setAnchor("#externalRouting");

        Intent intent = new Intent(context, ProfileActivity.class);
        // Unlike HomeWebActivity.getMyProfileIntent, no section name extra is set, only the route.
        intent.putExtra("pt.questaocuriosa.seimais.BaseModuleActivity.section.ROUTE", route);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On recreation the route comes from the saved state, not from the launch intent. mRoute
        // is assigned before super.onCreate, so it is already set while the base class runs its
        // creation.
        if (savedInstanceState != null) {
            mRoute = NavigationManager.getModuleRoute(savedInstanceState);
        } else {
            mRoute = NavigationManager.getModuleRoute(getIntent());
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadRoute(Route route) {
        HomeWebModuleFragment module = (HomeWebModuleFragment) getWebviewModule();
        // The existing fragment is reused when present, and a new HomeWebModuleFragment is created
        // otherwise.
        addWebViewModuleFragment(route, module != null? module : new HomeWebModuleFragment());
    }

    @Override
    public boolean isHome() {
        return false;
    }

    @Override
    public void loadSectionByName(String sectionName, String... extras) {

    }

    @Override
    public boolean isRootView() {
        return false;
    }

    /**
     * Returns true, asking for the bottom menu to be hidden when the screen starts.
     */
    protected boolean hideBottomenuOnStart() {
        return true;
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
    public String getModuleName() {
        return "ProfileModule";
    }
}
