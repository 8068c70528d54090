package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A department and the teams in it.
 */
public class TeamDepartment {

    public ArrayList<Team> teams;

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
