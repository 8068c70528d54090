package com.fennenor.app.components.missions.model;

import com.google.gson.annotations.SerializedName;

/**
 * A completed mission step, as carried by a milestone. It is passed on to the mission page as
 * JSON.
 */
public class MissionStepCompleted {

    @SerializedName("trigger")
    private Trigger mTrigger;

    public Trigger getTrigger() {
        return mTrigger;
    }
}
