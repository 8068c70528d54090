/*
 * Hosts the recognition web module in one RecognitionModuleFragment. A route goes to the base
 * activity together with the existing or a new fragment. A section request either creates the
 * fragment from the section name or, if the fragment exists, calls the page method matching that
 * tab.
 */
package com.fennenor.app.modules.recognition.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.recognition.fragments.RecognitionModuleFragment;

public class RecognitionActivity extends BaseWebviewModuleActivity {

    /**
     * These tab names are the same section strings that the fragment's getAnchor maps to page
     * anchors.
     */
    public static final String TAB_FEED = "feed";
    public static final String TAB_ME = "me";
    public static final String TAB_OTHERS = "others";
    public static final String TAB_ACHIEVEMENTS = "achievements";

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.recognition);
    }

    @Override
    public String getModuleName() {
        return "RecognitionModule";
    }

    @Override
    public void loadRoute(Route route) {

        // The cast assumes the current web module is a RecognitionModuleFragment.
        RecognitionModuleFragment currentFragment = ((RecognitionModuleFragment) getWebviewModule());
        if(currentFragment == null) currentFragment = new RecognitionModuleFragment();

        addWebViewModuleFragment(route, currentFragment);

    }

    @Override
    public void loadSectionByName(String name, String... parameters) {

        // Parameters reach only updateSectionData; the fragment is built from the name alone.
        updateSectionData(name, parameters);

        RecognitionModuleFragment currentFragment = ((RecognitionModuleFragment) getWebviewModule());
        if(currentFragment == null){
            currentFragment = (RecognitionModuleFragment)RecognitionModuleFragment.newInstance(name);
            addWebViewModuleFragment(currentFragment);
        } else {

            // On an existing fragment, names other than the four tabs leave the page unchanged.
            if (name.equals(TAB_FEED)) {
                currentFragment.loadFeedPage();
            } else if (name.equals(TAB_ME)) {
                currentFragment.loadMePage();
            } else if (name.equals(TAB_OTHERS)) {
                currentFragment.loadOthersPage();
            } else if (name.equals(TAB_ACHIEVEMENTS)){
                currentFragment.loadAchievementsPage();
            }

        }

    }

}
