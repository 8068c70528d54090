/*
 * Stores the URLs of downloadable branding images in a private SharedPreferences file named
 * "Assets", keyed by each Asset's name, along with an assets version string. Setting an asset or
 * clearing the cache invalidates the matching Picasso cache entries, so images are fetched again.
 * The Asset enum fixes the known names and file extensions.
 */
package com.fennenor.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenor.app.SeiMaisApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

public class AssetsPreferences {
    private static final String TAG = AssetsPreferences.class.getSimpleName();

    private final SharedPreferences mPreferences;
    /**
     * Lookup from stored name, e.g. "app-logo", to its enum constant, filled once from
     * Asset.values().
     */
    private final HashMap<String, Asset> mAssetsMap;

    private static final String PREFS_ASSETS_VERSION = "PREFS_ASSETS_VERSION";

    public AssetsPreferences(Context context) {
        mPreferences = context.getSharedPreferences("Assets", Context.MODE_PRIVATE);
        mAssetsMap = new HashMap<>();

        for (Asset asset : Asset.values()) {
            mAssetsMap.put(asset.getName(), asset);
        }
    }

    public HashMap<String, Asset> getAssetsMap() {
        return mAssetsMap;
    }

    public String getAssetsVersion() {
        return mPreferences.getString(PREFS_ASSETS_VERSION, "");
    }

    public AssetsPreferences setAssetsVersion(String version) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFS_ASSETS_VERSION, version);
        editor.apply();

        return this;
    }

    public String getAssetPath(Asset asset) {
        return mPreferences.getString(asset.getName(), null);
    }

    public void setAsset(Asset asset, String url) {
        // Drops any Picasso-cached image for this URL before saving it, so the new image is
        // downloaded.
        Picasso.with(SeiMaisApplication.getInstance().getApplicationContext()).invalidate(url);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(asset.getName(), url);
        editor.apply();
    }

    public void clearAssetsCache(Context context) {
        for (Asset asset : Asset.values()) {
            String path = getAssetPath(asset);
            if (path == null) {
                continue;
            }

            // Invalidates each stored URL before reset wipes the file, which also removes the
            // assets version.
            Picasso.with(context).invalidate(path);
        }

        reset();
    }

    public void reset() {
        mPreferences.edit().clear().apply();
    }

    public enum Asset {
        AppBackground("app-background", "jpg"),
        AppHeaderLogo("app-header-logo", "png"),
        AppLaunchBackground("app-launch-background", "jpg"),
        AppLaunchLogo("app-launch-logo", "png");

        private String mName;
        private String mExtension;

        Asset(String name, String extension) {
            mName = name;
            mExtension = extension;
        }

        public String getName() {
            return mName;
        }

        public boolean isAsset(File file) {
            // Matches on the exact file name, e.g. "app-background.jpg"; a null file gives false.
            return file != null && file.getName().equals(mName + "." + mExtension);
        }
    }
}
