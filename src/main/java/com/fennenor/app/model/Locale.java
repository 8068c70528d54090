/*
 * Holds a locale's name and code, which Gson reads from "name" and "code"; the constructor sets
 * only the code.
 */
package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

public class Locale {

    @SerializedName("name")
    private String mName;

    @SerializedName("code")
    private String mCode;

    public Locale(String code) {
        this.mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }
}
