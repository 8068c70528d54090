/*
 * Sets the action bar title from the subclass's getActionBarTitle once the base fragment's view is
 * created, so each module fragment must supply a title.
 */
package com.fennenor.app.modules.base.fragments;

import android.os.Bundle;
import android.view.View;

import com.fennenor.app.fragments.BaseFragment;

public abstract class BaseModuleFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(getActionBarTitle());
    }

    public abstract String getActionBarTitle();

}
