/*
 * Gson model of one mission in the missions list. It holds the token, title, description and photo
 * URL read from the JSON keys. The fields have no setters, so they are only filled by
 * deserialization.
 */
package com.fennenor.app.components.missions.model;

import com.google.gson.annotations.SerializedName;

public class Mission {

    /**
     * The mission token, used to open the mission.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("photo_url")
    private String mPhotoUrl;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }
}
