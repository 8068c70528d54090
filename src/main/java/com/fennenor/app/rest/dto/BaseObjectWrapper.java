package com.fennenor.app.rest.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope whose payload sits under "results".
 */
public class BaseObjectWrapper<T> extends DTO {

    @SerializedName("results")
    private T mResults;

    public T getResults() {
        return mResults;
    }
}
