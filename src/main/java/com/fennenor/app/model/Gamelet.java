/*
 * Gson model of a gamelet's id and title; Serializable, so it can be placed in an intent or
 * bundle.
 */
package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gamelet implements Serializable {

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
