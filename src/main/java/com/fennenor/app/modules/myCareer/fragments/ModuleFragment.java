/*
 * Web-view fragment for the my-career module that derives its anchor and query parameters from a
 * route when one is set, otherwise from the section string.
 */
package com.fennenor.app.modules.myCareer.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class ModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "my_career";

    public ModuleFragment() {
        super();
    }

    public static Fragment newInstance(String section, String... parameters) {
        return newInstance(new ModuleFragment(), section, parameters);
    }

    @Override
    public boolean isRootView() {
        // Root status follows the hosting activity's single-module flag.
        return getBaseActivity().isSingleModuleApp();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.my_career);
    }

    @Override
    public String getAnchor() {
        // A route's own anchor wins; without a route, "tabthree" maps to "#searchUserPage" and
        // other sections use the base anchor.
        if (!mRoute.isEmpty())
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();

        if (mSection.equals("tabthree"))
            return "#searchUserPage";
        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> params = new HashMap<>();
        // "standalone" is sent in every case, even when route parameters are merged in.
        params.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        if (!mRoute.isEmpty()) {
            params.putAll(mRoute.get().getParameters());
            return params;
        }

        // A non-blank section is sent trimmed as cycle_token, so " abc " becomes "abc"; a blank
        // section adds nothing.
        if (mSection.trim().length() > 0)
            params.put("cycle_token", mSection.trim());

        return params;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
