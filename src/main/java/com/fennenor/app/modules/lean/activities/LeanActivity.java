/*
 * Hosts the lean web module fragment and sends deep-link routes and section names to it. Each of
 * these requests reuses the fragment already attached or creates one when there is none. The
 * fragment hands a "leanapp" value to setLeanApp when the page sends one. That value and the
 * back-navigation flag are saved in the instance state bundle so they survive recreation of the
 * activity.
 */
package com.fennenor.app.modules.lean.activities;

import android.os.Bundle;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.lean.fragments.LeanModuleFragment;

public class LeanActivity extends BaseWebviewModuleActivity {

    /**
     * Defaults to "default". A saved bundle with no "leanapp" entry also restores "default".
     */
    private String mLeanApp = "default";
    private boolean mShowNavBack = false;

    /**
     * Section names accepted by loadSectionByName. They are the same strings the fragment passes
     * to the page's changeToTab function.
     */
    public static final String TAB_HOME = "tabone";
    public static final String TAB_PLAY = "tabtwo";
    public static final String TAB_LOGS = "tabthree";
    public static final String TAB_RANKING = "tabfour";


    /**
     * Both fields are written so they outlive recreation. The keys "leanapp" and "showNavBack"
     * must match the ones read in onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("leanapp", mLeanApp);
        savedInstanceState.putBoolean("showNavBack", mShowNavBack);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) return;
        mLeanApp = savedInstanceState.getString("leanapp", "default");
        mShowNavBack = savedInstanceState.getBoolean("showNavBack", false);
    }

    @Override
    public void loadRoute(Route route) {
        // Reusing the attached fragment lets a route replace the content of the current page
        // rather than stacking a second module.
        LeanModuleFragment fragment = (LeanModuleFragment) getWebviewModule();
        if(fragment == null)
            fragment = new LeanModuleFragment();

        addWebViewModuleFragment(route, fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setLeanApp(String leanApp) {
        this.mLeanApp = leanApp;
    }
    public boolean isRootView() {
        return isSingleModuleApp();
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        // Section data is updated before the null check, so a newly created fragment and an
        // existing one see the same section.
        updateSectionData(section, params);
        LeanModuleFragment fragment = (LeanModuleFragment) getWebviewModule();

        // With no fragment yet, the section and params go to a new instance instead of a tab
        // switch, because there is no page to run JavaScript on.
        if (fragment == null){
            addWebViewModuleFragment((LeanModuleFragment) LeanModuleFragment.newInstance(section, params));
            return;
        }
        // A section that matches none of the four constants falls through every branch and does
        // nothing.
        if(section.equals(TAB_HOME)){
            fragment.loadTabHome();
        }else if(section.equals(TAB_PLAY)){
            fragment.loadTabPlay();
        }else if(section.equals(TAB_LOGS)){
            fragment.loadTabActivityLogs();
        }else if(section.equals(TAB_RANKING)){
            fragment.loadTabRanking();
        }
    }


    @Override
    protected String getActionBarTitle() {
        return getString(R.string.lean);
    }

    @Override
    public String getModuleName() {
        return "LeanModule";
    }
}
