/*
 * Web module fragment for contests. It takes its anchor and extra parameters from a deep-link
 * route when present. It always adds a standalone flag taken from the app preferences.
 */
package com.fennenor.app.modules.contests.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class ContestsModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "contests";

    public static Fragment newInstance(String tabName, String... parameters) {
        return WebViewModuleFragment.newInstance(new ContestsModuleFragment(), tabName, parameters);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.contests);
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public String getAnchor() {
        // Route anchor first, then the base anchor when the route has none or when there is no
        // route; the section never changes the anchor here.
        if (!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty()? super.getAnchor() : mRoute.get().getAnchor().get();
        } else{
            return super.getAnchor();
        }
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> map = new HashMap<>();
        // "1" when preferences report a single-module app, otherwise "0"; route parameters added
        // below can override this key.
        map.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");
        if (!mRoute.isEmpty())
            map.putAll(mRoute.get().getParameters());
        return map;
    }
}
