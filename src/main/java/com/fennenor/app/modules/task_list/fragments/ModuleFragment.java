/*
 * Web-view fragment for the task list that builds its request parameters and anchor from the
 * optional route held in mRoute. Every request carries a standalone flag, and route parameters are
 * merged over it.
 */
package com.fennenor.app.modules.task_list.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class ModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "tasks";
    public static Fragment newInstance(String tab, String... arguments) {

        return WebViewModuleFragment.newInstance(new ModuleFragment(),tab,arguments);

    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }


    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_user_tasks_list_title);
    }
    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String,String> params  = new HashMap<>();
        params.put("standalone", mPreferences.isSingleModuleApp()?"1":"0");
        // Route parameters go in after the flag, so a route with its own standalone key overwrites
        // the preference-based value.
        if(!mRoute.isEmpty())
            params.putAll(mRoute.get().getParameters());
        return params;
    }

    @Override
    public String getAnchor() {
        if(!mRoute.isEmpty()){
            // A route without an anchor falls back to the parent's anchor, the same as having no
            // route at all.
            return mRoute.get().getAnchor().isEmpty()?super.getAnchor():mRoute.get().getAnchor().get();
        }else{
            return super.getAnchor();
        }
    }


}
