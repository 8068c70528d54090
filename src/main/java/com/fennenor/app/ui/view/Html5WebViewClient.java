/*
 * Abstract WebView client that turns gfoundrycall: or seimaiscall: links into app callbacks
 * instead of page loads. shouldOverrideUrlLoading checks the scheme, getQueryParams splits the
 * query into decoded key/value pairs, and processParameters passes each recognised key to an
 * abstract hook that subclasses implement. A routing key is handled alone. The other keys are
 * checked in a fixed order, so one URL can fire several callbacks.
 */
package com.fennenor.app.ui.view;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.Milestone;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Html5WebViewClient extends WebViewClient {

    @Override
    public abstract void onPageFinished(WebView webView, String url);

    /**
     * Compares only the text before the first colon, and case matters: "seimaiscall:x" matches,
     * "SeiMaisCall:x" does not.
     */
    protected boolean shouldOverideUrl(String url) {
        return (url.split(":")[0].equals("gfoundrycall") || url.split(":")[0].equals("seimaiscall"));
    }

    protected void processParameters(Map<String,String> parameters) {
        // Routing receives the whole map and returns early, so no other key in the same URL is
        // acted on.
        if (parameters.containsKey("routing")) {
            onRouteEvent(parameters);
            return;
        }

        if (parameters.containsKey("action")) {
            String action = parameters.get("action");
            // Other action values are ignored, and processing continues to the keys below even
            // after an exit.
            if (action.equals("goback") || action.equals("exit")) {
                onExitEvent();
            }
        }

        if (parameters.containsKey("showbadge")) {
            // The TypeToken keeps the generic list type, so Gson builds Milestone objects rather
            // than plain maps.
            Type collectionType = new TypeToken<ArrayList<Milestone>>(){}.getType();
            try {
                // The value was already decoded once in getQueryParams and is decoded again here.
                // An empty string parses to null, so nothing is shown; a value that fails to decode
                // or parse shows nothing either.
                String milestonesJson = URLDecoder.decode(parameters.get("showbadge"), "UTF-8");
                ArrayList<Milestone> milestones = new Gson().fromJson(milestonesJson, collectionType);
                if (milestones != null)
                    handleMilestonesAchieved(milestones, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (parameters.containsKey("showmissionmilestone")) {
            String missionJson = parameters.get("showmissionmilestone");
            // This decode only tests the value. If it throws, for example on a "%" not followed by
            // two hex digits, the value is URL-encoded so that the decode below returns the
            // original text.
            try {
                URLDecoder.decode(missionJson, "UTF-8");
            } catch (Exception e) {
                try {
                    missionJson = URLEncoder.encode(missionJson, "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }

            try {
                missionJson = URLDecoder.decode(missionJson, "UTF-8");

                Gson gsonModel = new Gson();
                JsonObject jsonObject = gsonModel.fromJson(missionJson, JsonObject.class);
                // Expects JSON shaped like {"trigger":{"mission_token":"..."}}; a missing object
                // or field throws, the catch below takes it, and no callback is made.
                final String missionToken = jsonObject.getAsJsonObject("trigger").get("mission_token").getAsString();

                onShowMissionMilestone(missionToken, missionJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (parameters.containsKey("notificationscount")) {
            // Only marks the sidebar dirty; the count value itself is not read.
            SeiMaisApplication.getInstance().getSidebarManager().setDirty();
        }

        if (parameters.containsKey("message")) {
            onShowMessageEvent(parameters.get("message"));
        }

        if (parameters.containsKey("loading")) {
            String loading = parameters.get("loading");

            // Any other value, including an empty one, does nothing.
            switch (loading) {
                case "show":
                    onShowLoadingEvent(true);
                    break;
                case "hide":
                    onShowLoadingEvent(false);
                    break;
                case "showcache":
                    onShowLoadingFromCacheEvent(true);
                    break;
            }
        }

        if (parameters.containsKey("externallink")) {
            onOpenUrl(parameters.get("externallink"));
        }
    }

    public abstract void onShowMessageEvent(String message);

    public abstract void onShowLoadingEvent(boolean visible);

    public abstract void onShowLoadingFromCacheEvent(boolean visible);

    public abstract void onExitEvent();

    public abstract void onRouteEvent(Map<String,String> parameters);

    public abstract void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener listener);

    public abstract void onOpenUrl(String url);

    public abstract void onShowMissionMilestone(String missionToken, String missionJson);

    /**
     * Returning true tells the WebView the app has handled the URL, so it does not navigate; other
     * schemes return false and load as normal.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!shouldOverideUrl(url))
            return false;

        Map<String, String> parameters = getQueryParams(url);
        processParameters(parameters);

        return true;
    }

    /**
     * Example: "seimaiscall:x?loading=show&message=Hi%20there" gives {loading=show, message=Hi
     * there}. A key without "=" maps to an empty string, and a repeated key keeps its last value.
     * Text after a second "?", or after a second "=" in a pair, is dropped.
     */
    protected Map<String, String> getQueryParams(String url) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String key, value = "";
                    String[] parts = param.split("=");
                    key = URLDecoder.decode(parts[0], "UTF-8");
                    if (parts.length > 1) {
                        value = URLDecoder.decode(parts[1], "UTF-8");
                    }
                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(ex);
        }
    }

}
