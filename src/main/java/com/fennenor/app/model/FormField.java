package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A form field defined by the container, such as the terms and conditions to accept.
 */
public class FormField {

    @SerializedName("label")
    private String mLabel;

    /**
     * The text behind the label, e.g. the terms themselves.
     */
    @SerializedName("content")
    private String mContent;

    public String getLabel() {
        return mLabel;
    }

    public String getContent() {
        return mContent;
    }
}
