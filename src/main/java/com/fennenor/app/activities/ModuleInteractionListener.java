/*
 * Callbacks a module fragment uses to reach its hosting activity: navigation by section name,
 * route or parameter map, drawer control, and reporting of visible modules, completed mission
 * steps and achieved milestones.
 */
package com.fennenor.app.activities;

import android.content.DialogInterface;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.model.Milestone;

import java.util.ArrayList;
import java.util.Map;

/**
 * What a module fragment asks of the activity that hosts it.
 */
public interface ModuleInteractionListener {

    void loadSectionByName(String section, String... args);

    void loadRoute(Route route);

    void onModuleVisible(BaseFragment module);

    void showMissionStepCompleted(String missionToken, String missionJson);

    void setDrawerLocked(boolean locked);

    void toogleDrawer();

    void openRoute(Map<String, String> params);

    void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener dismissListener);
}
