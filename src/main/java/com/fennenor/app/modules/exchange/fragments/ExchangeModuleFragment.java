/*
 * Fragment for the exchange web module. It sends the app's colour list to the page as a
 * comma-joined parameter. It exposes two calls that switch pages by running JavaScript in the
 * WebView, so they rely on the loaded page defining those functions. When a route is set, its
 * parameters and anchor override the defaults.
 */
package com.fennenor.app.modules.exchange.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ExchangeModuleFragment extends WebViewModuleFragment {

    public final static String MODULE_NAME = "exchange";

    public static Fragment newInstance(String section) {
        return newInstance(new ExchangeModuleFragment(), section);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.exchange);
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    public void loadCategoriesPage() {
        // Evaluates a function that the loaded page must define; it does not reload the page.
        webView.loadUrl("javascript:" + "exchangeCategoriesPage()");
    }

    public void loadTransactionsPage() {
        webView.loadUrl("javascript:" + "exchangeTransactionsPage()");
    }

    @Override
    public HashMap<String, String> getParameters() {
        ArrayList<AppColor> colors = SeiMaisApplication.getInstance()
                .getColorUtil().getListColors();
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Each colour is taken without its hash sign and the values are joined with commas, e.g.
        // two colours give listColors="ff0000,00ff00", while an empty colour list gives an empty
        // string.
        String[] values = new String[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            values[i] = colors.get(i).getColorWithoutHash();
        }
        parameters.put("listColors", TextUtils.join(",", values));
        // Applied after listColors, so a route parameter named listColors replaces the colour
        // list.
        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        }
        return parameters;
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty()) {
            // Uses the route's anchor when it has one, otherwise the base anchor.
            return mRoute.get().getAnchor().isEmpty() ?
                    super.getAnchor() : mRoute.get().getAnchor().get();

        }
        return super.getAnchor();
    }
}
