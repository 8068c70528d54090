package com.fennenor.app.rest.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Session returned by the email, password-recovery and SSO logins. The getters read the results,
 * so they are only valid on a successful response.
 */
public class LoginResponseDTO extends BaseObjectWrapper<LoginResponseDTO.Results> {

    public static class Results {

        @SerializedName("token")
        private String mToken;

        @SerializedName("public_token")
        private String mPublicToken;

        @SerializedName("name")
        private String mName;

        @SerializedName("user_photo")
        private String mUserPhoto;

        /**
         * Starts as a new instance, so every preference reads as false when the payload has no
         * "preferences" key.
         */
        @SerializedName("preferences")
        private Preferences mPreferences = new Preferences();

        @SerializedName("features")
        private ContainerFeaturesResponse.FeaturesResults mFeatures;
    }

    public static class Preferences {

        @SerializedName("receive_battle_notifications")
        private boolean mReceiveBattleNotifications;

        public boolean isReceive_battle_notifications() {
            return mReceiveBattleNotifications;
        }
    }

    /**
     * The header code, e.g. 15 (account not found) or 16 (wrong password).
     */
    public int getErrorCode() {
        return getHeader().getCode();
    }

    public boolean hasFeatures() {
        return getResults().mFeatures != null;
    }

    public ContainerFeaturesResponse.FeaturesResults getFeaturesResults() {
        return getResults().mFeatures;
    }

    public Preferences getPreferences() {
        return getResults().mPreferences;
    }

    public String getToken() {
        return getResults().mToken;
    }

    public String getPublicToken() {
        return getResults().mPublicToken;
    }

    public String getName() {
        return getResults().mName;
    }

    /**
     * Null when the user has no photo.
     */
    public String getUserPhoto() {
        return getResults().mUserPhoto;
    }
}
