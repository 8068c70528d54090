/*
 * Web-view fragment for the users module whose request parameters and anchor come only from the
 * optional route in mRoute. With no route, or a route without an anchor, the parent's anchor is
 * used.
 */
package com.fennenor.app.modules.users.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class UsersModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "users";
    public static Fragment newInstance(String tab, String... arguments) {

        return WebViewModuleFragment.newInstance(new UsersModuleFragment(),tab,arguments);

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
    public HashMap<String, String> getParameters() {
        // No standalone flag is added, so with no route the map stays empty.
        HashMap<String,String> params  = new HashMap<>();
        if(!mRoute.isEmpty())
            params.putAll(mRoute.get().getParameters());
        return params;
    }
    @Override
    public String getAnchor() {
        if(!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty()?super.getAnchor():mRoute.get().getAnchor().get();
        }else{
            return super.getAnchor();
        }
    }

    @Override
    public String getActionBarTitle() {
        return null;
    }
}
