package com.fennenor.app.api;

import com.fennenor.app.db.ApiDbHelper;

/**
 * Base for a response cache tied to one API class; every lookup and save passes that class
 * together with getCacheKey().
 */
public abstract class ApiCache<T> {

    private final Class mApiClass;
    private final ApiDbHelper mApiDbHelper;

    public ApiCache(Class apiClass, ApiDbHelper apiDbHelper) {
        mApiClass = apiClass;
        mApiDbHelper = apiDbHelper;
    }

    public Object get() {
        return mApiDbHelper.getApiResponse(mApiClass, getCacheKey());
    }

    public boolean exists(String hash) {
        // A null hash never counts as cached.
        if (hash == null) return false;

        // The helper returns a clean row only when its hash differs, so a clean row that it does
        // not return holds this hash.
        return get() != null && mApiDbHelper.getApiResponse(hash, mApiClass, getCacheKey()) == null;
    }

    public void put(String hash, Object object) {
        mApiDbHelper.saveOrUpate(mApiClass, object, hash, getCacheKey());
    }

    public abstract String getCacheKey();
}
