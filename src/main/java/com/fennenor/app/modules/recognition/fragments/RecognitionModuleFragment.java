/*
 * Web-view fragment for the recognition module. The section or a route picks the anchor for the
 * initial load, and the load*Page methods switch pages in an already loaded page by calling global
 * JavaScript functions. Query parameters come only from a route.
 */
package com.fennenor.app.modules.recognition.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class RecognitionModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "recognition";

    /**
     * This factory takes only a section name and no extra parameters.
     */
    public static Fragment newInstance(String section) {
        return newInstance(new RecognitionModuleFragment(), section);
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.recognition);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    public  void loadFeedPage(){
        // Each load*Page method runs a named function through a javascript: URL, so it relies on
        // the loaded page defining that function.
        webView.loadUrl("javascript:recognitionFeedPage()");
    }

    public  void loadMePage(){
        webView.loadUrl("javascript:recognitionMePage()");
    }

    public  void loadOthersPage(){
        webView.loadUrl("javascript:recognitionOthersPage()");
    }

    public  void loadAchievementsPage(){
        webView.loadUrl("javascript:recognitionAchievementsPage()");
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty())
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();

        // A null section, or any section other than the four tab names, gives an empty anchor
        // instead of the base anchor.
        if(mSection == null) return "";

        if(mSection.equals("feed"))
            return "#feedPage";
        else if(mSection.equals("me"))
            return "#mePage";
        else if(mSection.equals("others"))
            return "#searchUserPage";
        else if(mSection.equals("achievements"))
            return "#achievementsPage";

        return "";
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Route parameters are copied into a new map; with no route the method returns null
        // instead of an empty map.
        if (!mRoute.isEmpty()) return new HashMap<>(mRoute.get().getParameters());
        return null;
    }
}
