/*
 * Holds a response header's numeric result code and its description; DTO.isSuccessful treats code
 * 200 as success.
 */
package com.fennenor.app.rest.dto;

import com.google.gson.annotations.SerializedName;

public class HeaderDTO {

    @SerializedName("code")
    private int mCode;

    @SerializedName("description")
    private String mDescription;

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
