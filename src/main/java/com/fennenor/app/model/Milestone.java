package com.fennenor.app.model;

import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.google.gson.annotations.SerializedName;

/**
 * Something the user achieved: a badge, a mission step, or a plain named milestone.
 */
public class Milestone {

    @SerializedName("name")
    private String mName;

    @SerializedName("badge")
    private Badge mBadge;

    @SerializedName("mission_step_completed")
    private MissionStepCompleted mMissionStepCompleted;

    public String getName() {
        return mName;
    }

    /**
     * Null when the milestone carries no badge.
     */
    public Badge getBadge() {
        return mBadge;
    }

    /**
     * Null when the milestone completes no mission step.
     */
    public MissionStepCompleted getMissionStepCompleted() {
        return mMissionStepCompleted;
    }
}
