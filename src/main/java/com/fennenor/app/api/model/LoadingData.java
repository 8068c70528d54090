package com.fennenor.app.api.model;

/**
 * Progress state of the container search screen.
 */
public class LoadingData {

    private boolean mLoading = false;

    public boolean isLoading() {
        return mLoading;
    }

    public LoadingData setLoading(boolean loading) {
        mLoading = loading;
        return this;
    }
}
