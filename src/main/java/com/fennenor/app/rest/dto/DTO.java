package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Envelope shared by every backend response: a header with the result code, and the milestones
 * the request achieved.
 */
public abstract class DTO {

    @SerializedName("header")
    private HeaderDTO mHeader;

    @SerializedName("milestones")
    private ArrayList<Milestone> mMilestones;

    /**
     * True only when a header is present and its code is 200.
     */
    public boolean isSuccessful() {
        return mHeader != null && mHeader.getCode() == 200;
    }

    public HeaderDTO getHeader() {
        return mHeader;
    }

    /**
     * Null when the response carries no milestones.
     */
    public ArrayList<Milestone> getMilestones() {
        return mMilestones;
    }
}
