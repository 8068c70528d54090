/*
 * Builds the query parameters and the anchor for the evaluation web page. A route, when set, takes
 * priority for both. Without a route, the trimmed section becomes the cycle_token parameter, and
 * the TAB_LOGS section selects the user search anchor.
 */
package com.fennenor.app.modules.evaluation.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.evaluation.activities.EvaluationActivity;

import java.util.HashMap;

public class ModuleFragment extends WebViewModuleFragment {

    public final static String MODULE_NAME = "evaluation";

    public static Fragment newInstance(String section, String... params) {
        return newInstance(new ModuleFragment(), section, params);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.evaluation);
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public HashMap<String, String> getParameters() {
        final HashMap<String, String> parameters = new HashMap<>();
        // "1" when the app runs as a single module, else "0"; it is put in first, so a route
        // parameter with the same key overwrites it through putAll.
        parameters.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        // Example without a route: section " abc " gives cycle_token=abc, while a blank section
        // adds no cycle_token at all.
        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        } else if (mSection.trim().length() > 0)
            parameters.put("cycle_token", mSection.trim());

        return parameters;
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty()) {
            // A route with no anchor of its own falls back to the base anchor and skips the
            // section check below.
            return mRoute.get().getAnchor().isEmpty() ?
                    super.getAnchor() : mRoute.get().getAnchor().get();

        } else if (mSection.equals(EvaluationActivity.TAB_LOGS))
            return "#searchUserPage";

        return super.getAnchor();
    }
}
