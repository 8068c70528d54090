/*
 * Fragment for the feedback web module. The page gets a standalone flag and, when a route is set,
 * the route's parameters and anchor; otherwise it uses the base anchor.
 */
package com.fennenor.app.modules.feedback.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class FeedbackModuleFragment extends WebViewModuleFragment {

    public final static String MODULE_NAME = "feedback";

    public static Fragment newInstance(String section, String... params) {
        return newInstance(new FeedbackModuleFragment(), section, params);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_feedback_title);
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty()) {
            // Falls back to the base anchor when the route carries none.
            return mRoute.get().getAnchor().isEmpty() ?
                    super.getAnchor() : mRoute.get().getAnchor().get();

        }
        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        final HashMap<String, String> parameters = new HashMap<>();
        // "1" for a single-module app, else "0"; it is added first, so a route parameter named
        // standalone overwrites it.
        parameters.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");
        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        }

        return parameters;
    }
}
