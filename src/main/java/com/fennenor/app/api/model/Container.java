package com.fennenor.app.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A container ("account") the user can sign in to.
 */
public class Container {

    @SerializedName("name")
    private String mName;

    @SerializedName("slogan")
    private String mSlogan;

    @SerializedName("photo_url")
    private String mPhotoUrl;

    /**
     * Token that identifies the container in every later request.
     */
    @SerializedName("session_token")
    private String mSessionToken;

    public String getName() {
        return mName;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}
