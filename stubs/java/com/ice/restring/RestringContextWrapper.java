// Part of the Restring stand-in (the real com.ice.restring library is not served here): the
// context handed out by Restring.wrapContext.
package com.ice.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;

class RestringContextWrapper extends ContextWrapper {

    private Resources mResources;
    private LayoutInflater mInflater;

    RestringContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        if (mResources == null) {
            mResources = new RestringResources(super.getResources());
        }
        return mResources;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                mInflater = new RestringLayoutInflater(LayoutInflater.from(getBaseContext()), this);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }

    /**
     * Configuration contexts (AppCompat makes one for its own overrides) stay wrapped.
     */
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return Restring.wrapContext(super.createConfigurationContext(overrideConfiguration));
    }
}
