package com.fennenor.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.LruCache;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.AssetsPreferences;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Manage all app assets
 */

public class AppAssetsManager {
    /**
     * Both caches are static, so every instance shares them. They are keyed by the asset name or
     * view tag. Size is counted in entries, since the size is not overridden: at most MAX_ASSETS
     * (4) bitmaps each.
     */
    private static final String TAG = "AppAssetsManager";
    private static final int MAX_ASSETS = 4;
    private static final String PACKAGES_PATH = "packages";
    private static final String ASSETS_PATH = "assets";
    private static final int CACHE_SIZE_BYTES = 1024 * 1024 * 2;
    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<>(MAX_ASSETS);
    /**
     * Holds a reduced copy of each full bitmap, used by unloadImageView to keep a placeholder on
     * screen.
     */
    private static final LruCache<String, Bitmap> mLowMemoryCache = new LruCache<>(MAX_ASSETS);
    private final String mAbsoluteFilesPath;
    private final AssetsPreferences mAssetsPreferences;
    private final ScreenManager mScreenManager;
    private final FileDownloadManager mFileDownloadManager;

    public AppAssetsManager(String absoluteFilesPath, AssetsPreferences assetsPreferences,
                            ScreenManager screenManager,
                            FileDownloadManager fileDownloadManager) {
        mAbsoluteFilesPath = absoluteFilesPath;
        mAssetsPreferences = assetsPreferences;
        mScreenManager = screenManager;
        mFileDownloadManager = fileDownloadManager;
    }

    /**
     * @return File path of packages
     */
    public String getPackagesPath() {
        return getRootAssetsPath() + File.separator + PACKAGES_PATH;
    }

    /**
     * @return File path of images
     */
    private String getImagesPath() {
        return getRootAssetsPath() + File.separator + ASSETS_PATH;
    }

    /**
     * @return Container specific File path
     */
    private String getRootAssetsPath() {
        // With a hard-coded token the root is "<files>/assets". Otherwise the token is inserted,
        // for example "<files>/abc/assets". Images then live in ".../assets/assets" and packages
        // in ".../assets/packages".
        AppPreferences appPreferences = SeiMaisApplication.getInstance().getAppPreferences();
        return appPreferences.hasHardCodedContainerToken() ?
                mAbsoluteFilesPath + File.separator + ASSETS_PATH :
                mAbsoluteFilesPath + File.separator + appPreferences.getContainerToken() + File.separator + ASSETS_PATH;
    }

    /**
     * Unlink app assets
     */
    public void unlink() {
        // Cached bitmaps are dropped from the caches before their files are deleted.
        for (@NonNull AssetsPreferences.Asset asset : AssetsPreferences.Asset.values()) {
            clearAssetCache(asset);
        }
        FileUtil.unlink(new Optional<>(new File(getRootAssetsPath())));
    }

    /**
     * Clear all bitmaps from the cache
     */
    public void clearAssetCache() {
        for (@NonNull AssetsPreferences.Asset asset : AssetsPreferences.Asset.values()) {
            clearAssetCache(asset);
        }
    }

    /**
     * Remove bitmap from the caches; a view may still show it, so it is not recycled
     *
     * @param asset the asset
     */
    public void clearAssetCache(@NonNull AssetsPreferences.Asset asset) {
        String assetName = asset.getName();
        String assetPath = getAssetPath(asset);
        // An asset with no recorded path is left alone, including any bitmaps cached under its
        // name.
        if (assetPath == null) {
            return;
        }

        Bitmap bitmap = mMemoryCache.get(assetName);
        if (bitmap != null) {
            // Not recycled: a view may still be showing this bitmap and draw it again.
            mMemoryCache.remove(assetName);
        }

        Bitmap lowBitmap = mLowMemoryCache.get(assetName);
        if (lowBitmap != null) {
            mLowMemoryCache.remove(assetName);
        }
    }

    /**
     * @param viewGroup where to search
     * @return All image views that are assets
     */
    public ArrayList<AppCompatImageView> getAssetImageViews(ViewGroup viewGroup) {
        ArrayList<AppCompatImageView> assets = new ArrayList<>();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);

            // Nested groups are searched depth first, so their matches come before this child.
            if (child instanceof ViewGroup) {
                assets.addAll(getAssetImageViews((ViewGroup) child));
            }

            if (child instanceof AppCompatImageView) {

                String childAssetKey = "";
                if (child.getTag() != null) {
                    childAssetKey = child.getTag().toString();
                }

                // Only image views whose tag names an entry in the assets map count as assets.
                if (mAssetsPreferences.getAssetsMap().get(childAssetKey) != null) {
                    assets.add((AppCompatImageView) child);
                }
            }
        }

        return assets;
    }


    /**
     * free memory from a list of images views
     *
     * @param imageViews the image views to unload
     */
    public void unloadImageView(ArrayList<AppCompatImageView> imageViews) {
        for (@NonNull AppCompatImageView imageView : imageViews) {
            unloadImageView(imageView);
        }
    }

    /**
     * free memory from a specific image view
     *
     * @param imageView the image view to unload
     */
    public void unloadImageView(@NonNull AppCompatImageView imageView) {
        // Falls back to the low-quality copy so the view keeps a placeholder. With no cached copy
        // the image is cleared.
        String key = imageView.getTag() != null ? imageView.getTag().toString() : "";
        Bitmap lowQualityBitmap = mLowMemoryCache.get(key);
        if (lowQualityBitmap != null) {
            imageView.setImageBitmap(lowQualityBitmap);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * load an asset to the image view
     *
     * @param imageView the image view to load the asset
     * @throws IOException open file exception
     */
    public void loadImageView(@NonNull AppCompatImageView imageView) throws IOException {
        String imageKey = "";
        if (imageView.getTag() != null) {
            imageKey = imageView.getTag().toString();
        }

        // Map keys are unique, so at most one entry matches the tag.
        for (Map.Entry<String, AssetsPreferences.Asset> entry : mAssetsPreferences.getAssetsMap().entrySet()) {
            String key = entry.getKey();
            if (!key.equals(imageKey)) {
                continue;
            }

            AssetsPreferences.Asset asset = entry.getValue();
            loadImageView(imageView, key, getAssetPath(asset));
        }
    }

    /**
     * Load an asset to cache memory
     * @param imageView the image view to set bitmap
     * @param key the asset
     * @param imagePath the path where the asset is saved in the local system
     * @throws IOException file open exception
     */
    private void loadImageView(@NonNull AppCompatImageView imageView, String key,
                               String imagePath) throws IOException {
        // Only a live cached bitmap is reused. A recycled one is reloaded from disk.
        if (mMemoryCache.get(key) != null && !mMemoryCache.get(key).isRecycled()) {
            imageView.setImageBitmap(mMemoryCache.get(key));
        } else {
            // No recorded path: an update is requested and the view is left unchanged.
            if (imagePath == null) {
                EventBus.getDefault().post(new RequireAssetsUpdate());
            } else {
                // Decoding runs on the IO scheduler and the bitmap is set on the main thread,
                // because views may only be touched there. Both caches are filled on the worker
                // thread before delivery.
                Observable<Optional<Bitmap>> task = Observable.fromCallable(() -> {
                    Bitmap result;
                    File file = new File(imagePath);
                    // A recorded file that is gone also requests an update, and the view is
                    // cleared.
                    if (!file.exists()) {
                        EventBus.getDefault().post(new RequireAssetsUpdate());
                        return new Optional<>((Bitmap) null);
                    }
                    result = ImageManager.getBitmapFromUri(Uri.fromFile(file));

                    mMemoryCache.put(key, result);
                    mLowMemoryCache.put(key, ImageManager.getLowQualityBitmap(result));
                    return new Optional<>(result);
                });

                task
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            imageView.setImageBitmap(result.isEmpty() ? null : result.get());
                        }, Throwable::printStackTrace);
            }
        }
    }

    /**
     * @param asset the asset
     * @return the file path where the asset is saved in the local system
     */
    public String getAssetPath(@Nullable AssetsPreferences.Asset asset) {
        return mAssetsPreferences.getAssetPath(asset);
    }

    /**
     * Update container layout images
     *
     * @param versionToken version to be updated
     * @param context used to load the images
     * @param containerImages containerImages
     * @return true if update is well succeeded
     */
    public boolean updateContainerImagesAsync(@Nullable String versionToken, @NonNull Context context,
                                              @NonNull ArrayList<String> containerImages) {

        // An empty list counts as success and leaves caches and preferences untouched.
        if (containerImages.size() == 0) {
            return true;
        }
        String imagesPath = getImagesPath();

        for (@NonNull String imageUrl : containerImages) {
            try {
                // Downloads run in order. The first failure returns false, and files already
                // fetched stay on disk.
                mFileDownloadManager.downloadSync(imagesPath, imageUrl, true);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // The cache is cleared first so that bitmaps decoded from the old files are not served
        // after the update.
        clearAssetCache();
        return updateAssets(getRootAssetsPath(), context, versionToken);

    }

    /**
     * Update a package
     *
     * @param packages object that identifies the package
     * @param fileUrl package url
     * @param progressListener listener to get the download progress
     * @return true if succeeded
     */
    public boolean updatePackageSync(@NonNull Packages.Package packages, String fileUrl,
                                     FileUtil.ProgressUpdate progressListener) {
        String packagesPath = getRootAssetsPath() + File.separator + PACKAGES_PATH;
        try {
            File packageFolder = new File(packagesPath + File.separator + packages.name);
            // The trailing separator keeps a sibling such as "packages2" from passing the prefix
            // test. A name like "../x" resolves outside the root and returns false before anything
            // is deleted.
            String packagesRoot = new File(packagesPath).getCanonicalPath() + File.separator;
            if (!packageFolder.getCanonicalPath().startsWith(packagesRoot)) {
                return false;
            }
            // The old package folder is removed before the download, so a failed download leaves
            // no copy of that package.
            FileUtil.unlink(new Optional<>(packageFolder));
            return mFileDownloadManager.downloadAndUnzipSync(packagesPath, fileUrl, progressListener);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Update assets and preferences
     *
     * @param path path to assets folder
     * @param versionToken Assets version
     * @return true if successful
     */
    private boolean updateAssets(String path, @NonNull final Context context, @Nullable String versionToken) {
        // A non-null version clears stored paths first, so an asset missing from the folder ends
        // up unset.
        if (versionToken != null) {
            mAssetsPreferences.reset();
        }

        String assets = path + File.separator + ASSETS_PATH;
        File assetsDir = new File(assets);
        File[] assetFiles = assetsDir.listFiles();

        // Each file is matched against the asset kinds in this order and the first match wins.
        // Unmatched files are ignored.
        for (File assetFile : assetFiles) {

            if (AssetsPreferences.Asset.AppBackground.isAsset(assetFile)) {
                //background

                try {
                    // The background is scaled to the screen with a center crop and written over
                    // the same file, so later loads decode a screen-sized image. Picasso's get()
                    // blocks, so this method must not run on the main thread.
                    Bitmap background = Picasso.with(context).
                            load(assetFile).
                            resize(mScreenManager.getDeviceWidth(),
                                    mScreenManager.getDeviceHeight()).centerCrop().get();

                    ImageManager.getFileFromBitmap(assetFile, background);

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed rescale returns before the version is stored.
                    return false;
                }

                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppBackground, assetFile.getAbsolutePath());
            } else if (AssetsPreferences.Asset.AppHeaderLogo.isAsset(assetFile)) {
                //app header logo

                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppHeaderLogo, assetFile.getAbsolutePath());
            } else if (AssetsPreferences.Asset.AppLaunchBackground.isAsset(assetFile)) {

                try {
                    Bitmap background = Picasso.with(context).
                            load(assetFile).
                            resize(mScreenManager.getDeviceWidth(),
                                    mScreenManager.getDeviceHeight()).centerCrop().get();

                    ImageManager.getFileFromBitmap(assetFile, background);

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppLaunchBackground, assetFile.getAbsolutePath());

            } else if (AssetsPreferences.Asset.AppLaunchLogo.isAsset(assetFile)) {
                //app launch logo

                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppLaunchLogo, assetFile.getAbsolutePath());
            }
        }

        // The version is stored only after every file has been processed.
        if (versionToken != null) {
            mAssetsPreferences.setAssetsVersion(versionToken);
        }

        // Every file in the folder counts, matched or not. For example, 3 files give false even
        // though their paths were recorded.
        return assetFiles.length >= MAX_ASSETS;
    }
}
