/*
 * Gson model of a privacy policy link, with a display name and URL read from the JSON keys "name"
 * and "url".
 */
package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

public class PrivacyPolicyLink {

    @SerializedName("name")
    private String mName;

    @SerializedName("url")
    private String mUrl;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
