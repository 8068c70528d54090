/*
 * Hosts the exchange web module and switches between its two pages. The first section request
 * builds the fragment from the section alone. Later requests for categories or transactions run
 * JavaScript in the existing fragment, and any other section only updates the section data. Routes
 * reuse the current fragment or a fresh one.
 */
package com.fennenor.app.modules.exchange.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.exchange.fragments.ExchangeModuleFragment;

public class ExchangeActivity extends BaseWebviewModuleActivity {

    public static final String TAB_CATEGORIES = "categories";
    public static final String TAB_TRANSACTIONS = "transactions";

    @Override
    public String getModuleName() {
        return "ExchangeModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.exchange);
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        updateSectionData(section, params);

        ExchangeModuleFragment module = (ExchangeModuleFragment) getWebviewModule();
        if (module == null) {
            // Only the section reaches a newly built fragment; params are recorded above but not
            // passed on here.
            module = (ExchangeModuleFragment) ExchangeModuleFragment.newInstance(section);
            addWebViewModuleFragment(module);

        } else if (section.equals(ExchangeActivity.TAB_CATEGORIES)) {
            module.loadCategoriesPage();

        } else if (section.equals(ExchangeActivity.TAB_TRANSACTIONS)) {
            module.loadTransactionsPage();
        }
    }

    @Override
    public void loadRoute(Route route) {
        ExchangeModuleFragment module = (ExchangeModuleFragment) getWebviewModule();
        if (module == null) {
            module = new ExchangeModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }
}
