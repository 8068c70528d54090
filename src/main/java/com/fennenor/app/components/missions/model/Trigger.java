package com.fennenor.app.components.missions.model;

import com.google.gson.annotations.SerializedName;

/**
 * What completed a mission step; it names the mission by its token.
 */
public class Trigger {

    @SerializedName("mission_token")
    private String mMissionId;

    public String getMissionId() {
        return mMissionId;
    }
}
