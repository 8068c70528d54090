package com.fennenor.app.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtil {

    /**
     * Every view in the tree under root, root included (as View.findViewWithTag does), whose tag
     * equals the given tag.
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        addViewsByTag(root, tag, views);
        return views;
    }

    private static void addViewsByTag(View view, String tag, ArrayList<View> views) {
        if (tag.equals(view.getTag())) {
            views.add(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addViewsByTag(group.getChildAt(i), tag, views);
            }
        }
    }

    /**
     * Flags for View.setSystemUiVisibility that hide the status and navigation bars; the bars
     * come back on a swipe and hide again by themselves.
     */
    public static int getFullscreenFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
