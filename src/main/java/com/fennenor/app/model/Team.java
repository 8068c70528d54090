package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

public class Team {

    public int id;

    @SerializedName("name")
    private String mName;

    /**
     * The name is the label shown by spinners.
     */
    @Override
    public String toString() {
        return mName;
    }
}
