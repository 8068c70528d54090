/*
 * Configures a web-view module screen for the hotornot module. It supplies the action-bar title
 * and drives in-page navigation by calling page functions through javascript: URLs. It also builds
 * the anchor and query parameters the base fragment uses to load the page. Route data, when
 * present, takes precedence over the section name and positional parameters given to newInstance.
 */
package com.fennenor.app.modules.hotornot.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class HotOrNotModuleFragment extends WebViewModuleFragment {

	public static final String MODULE_NAME = "hotornot";

    public static final String EXPERIMENT_PREVIEW = "EXPERIMENT_PREVIEW";

    @Override
    public boolean isRootView() { return false; }

    @Override
    public String getActionBarTitle() {
        return this.getString(R.string.hotornot);
    }

    @Override
    public void loadDashboardPage() {
        webView.loadUrl("javascript:hotOrNotDashboardPage()");
    }

    public void loadAchievementsPage() {
        webView.loadUrl("javascript:hotOrNotAchievementsPage()");
    }

    @Override
    public String getAnchor() {
        // A route wins over the section, and a route without its own anchor falls back to the base
        // anchor rather than the preview anchor.
        if (!mRoute.isEmpty()) {
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        }

        if (mSection.equals(EXPERIMENT_PREVIEW)) {
            return "#comparisonPreviewPage";
        }

        return super.getAnchor();
    }

    public static Fragment newInstance(final String section, String... parameters) {
        return newInstance(new HotOrNotModuleFragment(), section, parameters);
    }

    @Override
    public HashMap<String, String> getParameters() {
        final ArrayList<AppColor> listColors = SeiMaisApplication.getInstance().getColorUtil().getListColors();
        HashMap<String, String> parameters = new HashMap<>();

        // GET list of colors (Ex.: listColors=0B2D93,E92E50,C01F45)
        String[] cores = new String[listColors.size()];
        for (int i = 0; i < listColors.size(); i++) {
            cores[i] = listColors.get(i).getColorWithoutHash();
        }
        parameters.put("listColors", TextUtils.join(",", cores));

        // Route parameters are copied after listColors, so a route key named listColors replaces
        // the computed list.
        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        } else if (mParameters.length == 0) {
            return parameters;
        } else {
            // Only the first positional parameter is read, and only for the preview section; other
            // sections with parameters still get just listColors.
            if (mSection.equals(EXPERIMENT_PREVIEW)) {
                parameters.put("comparison_token", mParameters[0]);
            }
        }

        return parameters;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
