/*
 * Hosts the learn web module fragment and sends deep-link routes and section names to it, reusing
 * the attached fragment or creating one. showFullscreenYtPlayer starts YtPlayerActivity for a
 * result. onActivityResult then reads status, time, duration and error from the returned intent
 * and passes them to the fragment's updateYtPlayer. Section constants choose which tab-loading
 * method runs on an existing fragment.
 */
package com.fennenor.app.modules.learn_web.activities;

import android.app.Activity;
import android.content.Intent;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.components.ytPlayer.activities.YtPlayerActivity;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.learn_web.fragments.LearnWebModuleFragment;

public class LearnWebActivity extends BaseWebviewModuleActivity {
    /**
     * Request code that tells onActivityResult the result came from YtPlayerActivity.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Section names matched in loadSectionByName.
     */
    public static final String SECTION_FEED = "tabone";
    public static final String SECTION_ME = "tabtwo";
    public static final String SECTION_CATALOGUE = "tabthree";
    public static final String SECTION_ACHIEVEMENTS = "tabfour";


    @Override
    public void loadRoute(Route route) {
        // Reusing the attached fragment sends the route to the current page rather than creating a
        // second module.
        LearnWebModuleFragment fragment = (LearnWebModuleFragment) getWebviewModule();
        if(fragment == null)
            fragment = new LearnWebModuleFragment();

        addWebViewModuleFragment(route, fragment);
    }

    /**
     * Started for a result so that the player's state on return reaches onActivityResult below.
     */
    public void showFullscreenYtPlayer(String embedYd, int time){
        startActivityForResult(YtPlayerActivity.getIntent(this, embedYd, time), SECOND_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Defaults apply when an extra is absent: status 2, time 0, duration 0 and a null
                // error.
                final int status = data.getIntExtra("status", 2);
                final int playbackTime = data.getIntExtra("time", 0);
                final int duration = data.getIntExtra("duration", 0);
                final String error = data.getStringExtra("error");

                // The result goes to whichever web module fragment is attached when the player
                // returns.
                LearnWebModuleFragment fragment = (LearnWebModuleFragment) getWebviewModule();
                fragment.updateYtPlayer(status, playbackTime, duration, error);
            }
        }
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        updateSectionData(section, params);
        LearnWebModuleFragment fragment = (LearnWebModuleFragment) getWebviewModule();

        // With no fragment yet, the section and params go to a new instance instead of a tab
        // switch.
        if(fragment == null){
            addWebViewModuleFragment((LearnWebModuleFragment) LearnWebModuleFragment.newInstance(section, params));
            return;
        }

        // A section that matches none of the four constants does nothing.
        if(section.equals(SECTION_FEED)){
            fragment.loadTabFeed();
        }else if(section.equals(SECTION_ME)){
            fragment.loadTabMe();
        } else if(section.equals(SECTION_ACHIEVEMENTS)){
            fragment.loadTabAchievements();
        }else if(section.equals(SECTION_CATALOGUE)){
            fragment.loadTabCatalogue();
        }

    }

    @Override
    public String getAnalyticsScreenName() {
        // Analytics reports the screen under the module name "LearnModule".
        return getModuleName();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.learn);
    }

    @Override
    public String getModuleName() {
        return "LearnModule";
    }
}
