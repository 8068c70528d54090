/*
 * Web module fragment for competitions. It builds its start anchor and request parameters from a
 * deep-link route when one is set, otherwise from the section it was created with. It switches
 * tabs inside the loaded page by running changeToTab through the web view.
 */
package com.fennenor.app.modules.competitions.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.competitions.activities.CompetitionsActivity;

import java.util.HashMap;

public class CompetitionsModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "competitions";

    private static final String PREFS_SHOW_TUTORIAL = "CompetitionsModuleFragment_PREFS_SHOW_TUTORIAL";

    public static Fragment newInstance(String tabName, String... parameters) {
        return WebViewModuleFragment.newInstance(new CompetitionsModuleFragment(), tabName, parameters);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.competitions);
    }

    /**
     * Each tab method injects a changeToTab call into the current page; the ranking one passes
     * 'tabfour', not the activity's "ranking" name.
     */
    public void loadTabHome() {
        webView.loadUrl("javascript:changeToTab('tabone')");
    }

    public void loadTabPlay() {
        webView.loadUrl("javascript:changeToTab('tabtwo')");
    }

    public void loadTabActivityLogs() {
        webView.loadUrl("javascript:changeToTab('tabthree')");
    }

    public void loadTabRanking() {
        webView.loadUrl("javascript:changeToTab('tabfour')");
    }

    @Override
    public String getAnchor() {
        // A route's own anchor wins; a route without one falls back to the base anchor. Only
        // without a route does the section matter: for example, section "tabthree" (TAB_LOGS)
        // yields "#searchUserPage", and any other section gets the base anchor.
        if (!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty()? super.getAnchor() : mRoute.get().getAnchor().get();
        } else{
            if (mSection.equals(CompetitionsActivity.TAB_LOGS))
                return "#searchUserPage";
            else
                return super.getAnchor();
        }
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> map = new HashMap<>();
        // is_supervisor defaults to "0"; route parameters are added after it, so a route carrying
        // is_supervisor overrides the default.
        map.put("is_supervisor", "0");
        if (!mRoute.isEmpty())
            map.putAll(mRoute.get().getParameters());
        return map;
    }

    @Override
    public boolean isRootView() {
        return false;
    }
}
