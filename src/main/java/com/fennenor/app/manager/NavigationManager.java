package com.fennenor.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.components.missions.activities.MissionActivity;
import com.fennenor.app.components.missions.activities.MissionsActivity;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.fennenor.app.components.thermometer.activities.ThermometerActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.modules.home_web.activities.ProfileActivity;
import com.fennenor.app.modules.home_web.fragments.HomeWebModuleFragment;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.util.Optional;

import java.util.HashMap;

/**
 * Builds and starts the intents between screens. A module activity is opened either with a route or
 * with a section name plus arguments, stored under the keys below in intents and saved state alike.
 */
public class NavigationManager {

    private static final String EXTRA_ROUTE = "pt.questaocuriosa.seimais.BaseModuleActivity.section.ROUTE";
    private static final String EXTRA_SECTION_NAME = "pt.questaocuriosa.seimais.BaseModuleActivity.section.NAME";
    private static final String EXTRA_SECTION_ARGS = "pt.questaocuriosa.seimais.BaseModuleActivity.section.ARGS";

    private static final String ACTION_RESTART = "com.package.ACTION_RESTART";
    private static final String SECTION_BATTLES_LIST = "OPEN_LIST_TYPE";

    public static Intent getIntent(Context context, Class<?> activityClass, String section, String... args) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_SECTION_NAME, section);
        intent.putExtra(EXTRA_SECTION_ARGS, args);
        return intent;
    }

    /**
     * Never null: an intent without a section gives "".
     */
    public static String getModuleSectionName(Intent intent) {
        String section = intent.getStringExtra(EXTRA_SECTION_NAME);
        return section != null ? section : "";
    }

    public static String getModuleSectionName(Bundle bundle) {
        String section = bundle.getString(EXTRA_SECTION_NAME);
        return section != null ? section : "";
    }

    /**
     * Never null: an intent without arguments gives an empty array.
     */
    public static String[] getModuleSectionArgs(Intent intent) {
        String[] args = intent.getStringArrayExtra(EXTRA_SECTION_ARGS);
        return args != null ? args : new String[0];
    }

    public static String[] getModuleSectionArgs(Bundle bundle) {
        String[] args = bundle.getStringArray(EXTRA_SECTION_ARGS);
        return args != null ? args : new String[0];
    }

    public static void saveModuleSectionName(String section, Bundle bundle) {
        bundle.putString(EXTRA_SECTION_NAME, section);
    }

    public static void saveModuleSectionArgs(String[] args, Bundle bundle) {
        bundle.putStringArray(EXTRA_SECTION_ARGS, args);
    }

    /**
     * Never null: without a route the Optional is empty.
     */
    public static Optional<Route> getModuleRoute(Intent intent) {
        return new Optional<>((Route) intent.getSerializableExtra(EXTRA_ROUTE));
    }

    public static Optional<Route> getModuleRoute(Bundle bundle) {
        return new Optional<>((Route) bundle.getSerializable(EXTRA_ROUTE));
    }

    public static void saveRoute(Bundle bundle, Route route) {
        bundle.putSerializable(EXTRA_ROUTE, route);
    }

    public static void openRoute(BaseActivity activity, Class<?> activityClass, Route route) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(EXTRA_ROUTE, route);
        activity.startActivity(intent);
    }

    public static void openHomeModule(BaseActivity activity) {
        activity.startActivity(getIntent(activity, HomeWebActivity.class, HomeWebActivity.TAB_ONE));
    }

    /**
     * A single-module app has no home module to host the profile, so the standalone profile screen
     * opens instead.
     */
    public static void openMyProfile(HeaderActivity activity) {
        if (activity.isSingleModuleApp()) {
            activity.startActivity(ProfileActivity.getIntent(activity));
        } else {
            activity.startActivity(HomeWebActivity.getMyProfileIntent(activity));
        }
    }

    /**
     * The voucher form is a page of the home module, reached like the standalone profile: an
     * "open..." parameter read by the page's external routing.
     */
    public static void openRedeemVoucher(HeaderActivity activity) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("openredeemvoucher", "1");
        openRoute(activity, HomeWebActivity.class,
                new Route(HomeWebModuleFragment.MODULE_NAME, parameters).setExternalLink(true));
    }

    public static void openMission(BaseActivity activity, Mission mission) {
        activity.startActivity(MissionActivity.getIntent(activity, mission));
    }

    /**
     * A route that names no mission opens the missions list.
     */
    public static void openMission(BaseActivity activity, Route route) {
        activity.startActivity(route.getParameters().get("openmissionwithtk") == null
                ? MissionsActivity.getIntent(activity) : MissionActivity.getIntent(activity, route));
    }

    /**
     * A completed step raised on the mission screen itself is shown there instead of stacking a
     * second mission screen.
     */
    public static void openMission(BaseActivity activity, MissionStepCompleted missionStepCompleted) {
        if (activity instanceof MissionActivity) {
            ((MissionActivity) activity).showMissionStepCompleted(missionStepCompleted);
            return;
        }
        activity.startActivity(MissionActivity.getIntent(activity, missionStepCompleted));
    }

    public static void openMission(BaseActivity activity, String missionToken, String missionStepCompleted) {
        if (activity instanceof MissionActivity) {
            ((MissionActivity) activity).showMissionStepCompleted(missionToken, missionStepCompleted);
            return;
        }
        activity.startActivity(MissionActivity.getIntent(activity, missionToken, missionStepCompleted));
    }

    public static void openThermometer(BaseActivity activity) {
        activity.startActivity(ThermometerActivity.getIntent(activity));
    }

    /**
     * Page 1 lists the battles the user was challenged to, page 2 those with an answer.
     */
    public static void openBattlesList(BaseActivity activity, int page, String battleToken) {
        activity.startActivity(getIntent(activity, LearnWebActivity.class, SECTION_BATTLES_LIST,
                String.valueOf(page), battleToken));
    }

    /**
     * Every live BaseActivity finishes on the restart broadcast; the app then starts over from the
     * landing screen.
     */
    public static void restart(BaseActivity activity) {
        Intent restartIntent = new Intent(ACTION_RESTART);
        restartIntent.setPackage(activity.getPackageName());
        activity.sendBroadcast(restartIntent);

        activity.startActivity(LandingActivity.getIntent(activity));
    }
}
