/*
 * Hosts the home web module and turns an incoming link into a route or stored state. onCreate
 * clears two cached launch assets, then tests the intent's URI path against three patterns in a
 * fixed order: password recovery, quiz preview, then any /app/ path. The first match wins and
 * returns. loadRoute and loadSectionByName both reuse the fragment already shown when there is
 * one, and create a HomeWebModuleFragment only when there is none.
 */
package com.fennenor.app.modules.home_web.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.home_web.fragments.HomeWebModuleFragment;
import com.fennenor.app.storage.AssetsPreferences;
import com.fennenor.app.util.Optional;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeWebActivity extends BaseWebviewModuleActivity {

    /**
     * Section names passed to loadSectionByName and on to the fragment's loadTab.
     */
    public static final String TAB_ONE = "tabone";
    public static final String TAB_TWO = "tabthree";

    /**
     * Builds an intent that opens this activity on the home module with no parameters and the
     * anchor "#unifiedProfileView", which HomeWebModuleFragment.getAnchor returns ahead of its
     * default. The section name is TAB_TWO.
     */
    public static Intent getMyProfileIntent(Context context) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        Route route = new Route(HomeWebModuleFragment.MODULE_NAME, parameters);
        route.setAnchor("#unifiedProfileView");

        Intent intent = new Intent(context, HomeWebActivity.class);
        intent.putExtra("pt.questaocuriosa.seimais.BaseModuleActivity.section.ROUTE", route);
        intent.putExtra("pt.questaocuriosa.seimais.BaseModuleActivity.section.NAME", TAB_TWO);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each creation of this activity drops the cached launch background and logo assets before
        // any link is handled.
        mAppAssetsManager.clearAssetCache(AssetsPreferences.Asset.AppLaunchBackground);
        mAppAssetsManager.clearAssetCache(AssetsPreferences.Asset.AppLaunchLogo);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();

        // getPath excludes the query and fragment, so the patterns below see only the path. Each
        // one is matched with find, so it may occur anywhere in the path, not just at its start.
        if (uri != null) {
            // Checked before the generic /app/ pattern, which would also match this path. For
            // "/app/recover_password/abc" the user is logged out, "abc" is stored as the recovery
            // value, and no deep link is opened.
            Pattern recoverPasswordPattern = Pattern.compile("/app/recover_password/(.*)", Pattern.CASE_INSENSITIVE);
            Matcher recoverPasswordMatcher = recoverPasswordPattern.matcher(uri.getPath());

            // groupCount reports the pattern's group count, which is 1 here, so find() alone
            // decides the branch.
            if (recoverPasswordMatcher.find() && recoverPasswordMatcher.groupCount() == 1) {
                logout();
                mPreferences.setRecoverPassword(new Optional<>(recoverPasswordMatcher.group(1)));
                return;
            }

            // Only digits are captured: "/quiz/42abc" yields "42", which becomes a learn route
            // with openpreviewwithid=42.
            Pattern contentPattern = Pattern.compile("/quiz/([0-9]+)", Pattern.CASE_INSENSITIVE);
            Matcher contentMatcher = contentPattern.matcher(uri.getPath());

            if (contentMatcher.find() && contentMatcher.groupCount() == 1) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("routing", "learn");
                parameters.put("openpreviewwithid", contentMatcher.group(1));
                openDeepLink(parameters);
                return;
            }

            // For "/app/profile?x=1#top" the routing value is "profile", x=1 is copied in, and
            // "#top" is passed as the anchor. A query parameter named "routing" would overwrite
            // the path value.
            Pattern schemeNamePattern = Pattern.compile("/app/(.*)", Pattern.CASE_INSENSITIVE);
            Matcher schemeNameMatcher = schemeNamePattern.matcher(uri.getPath());

            if (schemeNameMatcher.find() && schemeNameMatcher.groupCount() == 1) {

                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("routing", schemeNameMatcher.group(1));
                for (String name : uri.getQueryParameterNames()) {
                    parameters.put(name, uri.getQueryParameter(name));
                }

                if (uri.getFragment() != null) {
                    openDeepLink(parameters, "#" + uri.getFragment());
                }
                else {
                    openDeepLink(parameters);
                }
            }
        }
    }

    @Override
    public void loadRoute(Route route) {
        HomeWebModuleFragment module = (HomeWebModuleFragment) getWebviewModule();
        // The route goes to addWebViewModuleFragment together with either the existing fragment or
        // a new one.
        addWebViewModuleFragment(route, module != null? module : new HomeWebModuleFragment());
    }

    @Override
    public void onModuleVisible(BaseFragment module) {
        getWebviewModule().refreshHtmlView();
    }

    @Override
    public void loadSectionByName(String sectionName, String... extras) {
        // Section data is updated before the branch, so it is recorded whether the fragment is
        // created or reused.
        updateSectionData(sectionName, extras);

        HomeWebModuleFragment homeFragment = (HomeWebModuleFragment) getWebviewModule();

        // With no fragment yet, the section name and extras go into the new instance. Otherwise
        // the existing fragment switches tabs in place.
        if (homeFragment == null) {
            homeFragment = (HomeWebModuleFragment) HomeWebModuleFragment.newInstance(sectionName, extras);
            addWebViewModuleFragment(homeFragment);
            return;
        }

        homeFragment.loadTab(sectionName);
    }

    @Override
    public boolean isHome() {
        // HomeWebModuleFragment.isRootView returns this value, so the fragment is a root view
        // here.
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
        return "HomeModule";
    }
}
