/*
 * Builds the startup parameter map handed to web packages and tracks, with marker files, which
 * package modules are cached. getBaseParameters combines fixed values, feature flags, tokens and
 * user profile fields from AppPreferences, and theme colours from ColorUtil into string pairs. A
 * cache marker is an empty file named after the last path segment of a module, kept under
 * packagesPath/packageName. setCached creates markers, or deletes the whole package folder when
 * the module is null, and isCached checks that a marker exists.
 */
package com.fennenor.app.manager;

import static com.fennenor.app.util.ColorUtil.getHexString;
import static com.fennenor.app.util.ColorUtil.reduceSaturationByPercentage;

import android.text.TextUtils;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.ResourceProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebPackageManager {

    private final AppAssetsManager mAppAssetsManager;
    private final AppPreferences mAppPreferences;
    private final ColorUtil mColorUtil;

    public WebPackageManager(AppAssetsManager appAssetsManager, AppPreferences preferences, ColorUtil colorUtil) {
        mAppAssetsManager = appAssetsManager;

        mColorUtil = colorUtil;
        mAppPreferences = preferences;
    }

    /**
     * Each colour becomes a hex string through getHexString with the true flag. buttonColor comes
     * from the see-more colour, and desaturatedHighlightColor is the highlight colour after
     * reduceSaturationByPercentage.
     */
    private Map<String, String> getColorParameters() {
        HashMap<String, String> colorsMap = new HashMap<>();

        colorsMap.put("appTextColor",                   getHexString(mColorUtil.getAppTextColor(), true));
        colorsMap.put("buttonColor",                    getHexString(mColorUtil.getSeeMoreColor(),       true));
        colorsMap.put("buttonTextColor",                getHexString(mColorUtil.getButtonTextColor(),       true));
        colorsMap.put("desaturatedHighlightColor",      getHexString(reduceSaturationByPercentage(mColorUtil.getHighlightColor()),     true));
        colorsMap.put("headerColor",                    getHexString(mColorUtil.getHeaderColor(),           true));
        colorsMap.put("headerTextColor",                getHexString(mColorUtil.getHeaderTextColor(),       true));
        colorsMap.put("highlightColor",                 getHexString(mColorUtil.getHighlightColor(),       true));
        colorsMap.put("menuColor",                      getHexString(mColorUtil.getMenuBackgroundColor(),   true));
        colorsMap.put("menuTextColor",                  getHexString(mColorUtil.getMenuTextColor(),         true));

        return colorsMap;

    }

    public HashMap<String, String> getBaseParameters() {
        // A new map is built on every call, so callers may modify the result.
        final HashMap<String, String> startupParameters = new HashMap<>();
        startupParameters.put("api_version", "5.0");
        startupParameters.put("platform", "android");
        startupParameters.put("usehtmlmenu", "1");
        startupParameters.put("gaid", mAppPreferences.getGoogleAnalyticsId());

        // Maps features to short module codes. MyCareer and Evaluation share "evl", and only one
        // is inserted, chosen by whether MyCareer is enabled; careerModeEnabled reports the same
        // choice.
        HashMap<FeaturesPreferences.Feature, String> map = new HashMap<>();
        map.put(FeaturesPreferences.Feature.BoardGames, "bdg");
        map.put(FeaturesPreferences.Feature.Competitions, "cpt");
        map.put(FeaturesPreferences.Feature.Contribute, "ctb");
        if (mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.MyCareer)) {
            map.put(FeaturesPreferences.Feature.MyCareer, "evl");
            startupParameters.put("careerModeEnabled", "1");
        } else {
            map.put(FeaturesPreferences.Feature.Evaluation, "evl");
            startupParameters.put("careerModeEnabled", "0");
        }
        map.put(FeaturesPreferences.Feature.Exchange, "exg");
        map.put(FeaturesPreferences.Feature.Goals, "gls");
        map.put(FeaturesPreferences.Feature.HotOrNot, "hon");
        map.put(FeaturesPreferences.Feature.Innovation, "inn");
        map.put(FeaturesPreferences.Feature.Feedback, "fdb");
        map.put(FeaturesPreferences.Feature.Lean, "lea");
        map.put(FeaturesPreferences.Feature.Learn, "lrn");
        map.put(FeaturesPreferences.Feature.Recognition, "rcg");
        map.put(FeaturesPreferences.Feature.TaskList, "tks");


        // Codes are joined in HashMap iteration order, not insertion order. With Learn and Goals
        // enabled the value is "lrn,gls" or "gls,lrn"; with no enabled feature it is the empty
        // string.
        List<String> activeModules = new ArrayList<>();
        for (FeaturesPreferences.Feature key : map.keySet()) {
            if (mAppPreferences.getFeatures().hasFeature(key)) {
                activeModules.add(map.get(key));
            }
        }
        startupParameters.put("availablemodules", TextUtils.join(",", activeModules));

        startupParameters.put("auth_token", mAppPreferences.getAuthToken());
        startupParameters.put("container_domain", mAppPreferences.getContainerDomain());
        startupParameters.put("container_name", mAppPreferences.getContainerName());
        startupParameters.put("container_token", mAppPreferences.getContainerToken());

        // Read from the string resources through the application's base context.
        startupParameters.put("userSides", new ResourceProvider(SeiMaisApplication.getInstance().getBaseContext()).getString(R.string.userSides));

        startupParameters.put("learnCourses", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Courses) ? "1" : "0");
        startupParameters.put("featureTeams", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Teams)   ? "1" : "0");
        startupParameters.put("comments",     mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Comments)? "1" : "0");

        startupParameters.put("featureTribes", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Tribes) ? "1" : "0");

        // Reflects the Evaluation flag alone, even when MyCareer took the "evl" code above.
        startupParameters.put("evaluationAvailable", !mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Evaluation) ? "0" : "1");

        startupParameters.put("language", mAppPreferences.getCulture());
        startupParameters.put("my_public_token", mAppPreferences.getPublicToken());
        startupParameters.put("server_name", "backend.vendor.example");
        // Taken from the application object, unlike container_token, which comes from preferences.
        startupParameters.put("session_token", SeiMaisApplication.getInstance().getContainerToken());
        startupParameters.put("user_name", mAppPreferences.getName());
        startupParameters.put("user_photo", mAppPreferences.getPhotoUrl());

        // Colours come from the application's WebPackageManager and are added last. A colour key
        // would overwrite an identical key set above, though none of the current keys overlap.
        startupParameters.putAll(SeiMaisApplication.getInstance().getWebPackageManager().getColorParameters());

        return startupParameters;
    }

    public boolean isCached(String packageName, String module) {
        // The marker name is the text after the last '/', e.g. "mod/learn/index.json" gives
        // "index.json". With no '/', lastIndexOf returns -1 and the whole string is used, so
        // modules in different folders with the same file name share one marker.
        String jsonFileName = module.substring(module.lastIndexOf('/') + 1);

        File file = new File(getBaseCachePath(packageName) + File.separator + jsonFileName);
        return file.exists();
    }

    public void setCached(String packageName, String module) {
        File moduleFolder = new File(getBaseCachePath(packageName));
        // A null module means the package's whole marker folder is removed, if it exists.
        if (module == null) {
            if (moduleFolder.exists()) {
                FileUtil.unlink(new Optional<>(moduleFolder));
            }
            return;
        }

        if (!moduleFolder.exists()) {
            // The mkdirs result is not checked; if the folder is still missing, createNewFile
            // throws, and the IOException is printed and swallowed.
            moduleFolder.mkdirs();
        }
        String jsonFileName = module.substring(module.lastIndexOf('/') + 1);

        try {
            File cache = new File(getBaseCachePath(packageName) + File.separator + jsonFileName);
            // createNewFile returns false without error when the marker already exists, so
            // repeated calls leave one file.
            cache.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getBaseCachePath(String packageName) {
        return mAppAssetsManager.getPackagesPath() + File.separator + packageName;
    }

    /**
     * Returns the same path as getBaseCachePath, so the markers sit inside the package's own
     * directory.
     */
    public String getBasePath(String packageName) {
        return mAppAssetsManager.getPackagesPath() + File.separator + packageName;
    }
}
