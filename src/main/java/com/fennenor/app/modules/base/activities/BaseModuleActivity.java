/*
 * Base for native module screens. It picks a layout by whether the app runs a single module, then
 * tracks which section to show, as a name plus string arguments, across saved state and intents.
 * On recreation the section comes from saved state; otherwise onStart reads it from the launching
 * intent. A new intent replaces the section and loads it at once, and onStart calls
 * loadSectionByName on every start, so the current section is reloaded each time the activity
 * comes back.
 */
package com.fennenor.app.modules.base.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.R;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.manager.NavigationManager;

public abstract class BaseModuleActivity extends SingleModuleInstanceActivity
        implements ModuleInteractionListener {

    protected String mModuleSectionName;
    protected String[] mModuleSectionArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isSingleModuleApp()) {
            setContentView(R.layout.activity_single_module_layout);
        }else {
            setContentView(R.layout.v2_activity_layout);
        }

        if (savedInstanceState != null) {
            mModuleSectionName = NavigationManager.getModuleSectionName(savedInstanceState);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(savedInstanceState);
        }
    }

    /**
     * Hide requests are always passed on, but show requests only when they are not refreshes; for
     * example, (true, true) is dropped. Nothing is passed on once the activity is finishing.
     */
    @Override
    public void setLoading(boolean isLoading, boolean isRefresh) {
        if (isFinishing()) return;

        if (!isLoading) {
            super.setLoading(isLoading, isRefresh);
        } else if (!isRefresh) {
            super.setLoading(isLoading, isRefresh);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mModuleSectionName = NavigationManager.getModuleSectionName(intent);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(intent);
            loadSectionByName(mModuleSectionName, mModuleSectionArgs);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so the current section survives recreation.
        NavigationManager.saveModuleSectionName(mModuleSectionName, outState);
        NavigationManager.saveModuleSectionArgs(mModuleSectionArgs, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The intent is read only when neither saved state nor onNewIntent has supplied a name.
        if (mModuleSectionName == null) {
            Intent intent = getIntent();
            mModuleSectionName = NavigationManager.getModuleSectionName(intent);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(intent);
        }
        loadSectionByName(mModuleSectionName, mModuleSectionArgs);
    }

    @Override
    protected boolean isRootView() {
        return true;
    }

    public abstract String getModuleName();

    @Override
    public void onModuleVisible(BaseFragment module) {
        //empty
    }

}
