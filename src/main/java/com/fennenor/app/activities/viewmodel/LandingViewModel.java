/*
 * Runs the landing screen's startup sequence and reports its progress through LiveData. init loads
 * the app managers and preferences on an io thread, then requests translations with the stored
 * etag and loads them into Restring. setup then fetches the container features, stores their
 * config and the UI locale, and continues into updateAppColors. That method stores the theme
 * colors and, on an io thread, downloads container images and then each enabled web package
 * through the blocking updatePackages. Progress text goes to the feedback LiveData, while each
 * step's success or failure is written into one shared AssetsUpdating object that it updates and
 * sets again. setup and the container-token methods read mPreferences, which only init's
 * background callable assigns, so init must run and finish first.
 */
package com.fennenor.app.activities.viewmodel;

import android.content.res.Configuration;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.api.response.PackagesResponse;
import com.fennenor.app.api.services.ContainerService;
import com.fennenor.app.components.translations.api.TranslationService;
import com.fennenor.app.components.translations.manager.TranslationsManager;
import com.fennenor.app.components.translations.model.TranslationsResponse;
import com.fennenor.app.manager.AppAssetsManager;
import com.fennenor.app.manager.AppColorsManager;
import com.fennenor.app.manager.ScreenManager;
import com.fennenor.app.manager.WebPackageManager;
import com.fennenor.app.rest.BaseCallback;
import com.fennenor.app.rest.dto.ContainerFeaturesResponse;
import com.fennenor.app.rest.dto.ValuesResponseDTO;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;
import com.ice.restring.Restring;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

public class LandingViewModel extends ViewModel {
    /**
     * Holds Retrofit 1 failures from the colors request that BaseCallback.handleError did not
     * consume; getError creates it on first use.
     */
    private MutableLiveData<RetrofitError> mError;
    /**
     * Created only in init, starting at false and set to true once every translation phrase is
     * registered with Restring; it is null until init runs.
     */
    private MutableLiveData<Boolean> mTranslationsLoaded;
    /**
     * A single AssetsUpdating object that every step changes in place and then sets again, so
     * observers see each change.
     */
    private MutableLiveData<AssetsUpdating> mAssetsUpdating;
    private MutableLiveData<String> mFeedback;
    /**
     * Set only by setup's error path, when the features request fails with UnknownHostException.
     */
    private MutableLiveData<UnknownHostException> mUnknownHostException;
    /**
     * Receives the UI locale after setup has made it the default and applied it to the app
     * resources.
     */
    private MutableLiveData<Locale> mLocale;

    /**
     * Passed to the ApiCallback built in setup.
     */
    private ApiCallback.InteractionListener mListener;

    /**
     * Holds the io subscription that downloads images and packages; a new composite replaces it on
     * each successful colors response.
     */
    private CompositeDisposable mPackagesDownloadDisposable;

    /**
     * Holds init's subscription that loads the managers and the stored etag.
     */
    private CompositeDisposable mTranslationsDisposable;

    /**
     * These four fields are assigned only inside init's io callable, so they are null until that
     * callable has run.
     */
    private AppPreferences mPreferences;
    private AppAssetsManager mAssetsManager;
    private ScreenManager mScreenManager;
    private WebPackageManager mWebPackageManager;

    /**
     * Returns null before init, since only init creates this LiveData.
     */
    public MutableLiveData<Boolean> getTranslationsLoaded() {
        return mTranslationsLoaded;
    }

    /**
     * Creates the shared state on first use with all flags false, so isCompleted and isError both
     * start false.
     */
    public MutableLiveData<AssetsUpdating> getCompleted() {
        if (mAssetsUpdating == null) {
            mAssetsUpdating = new MutableLiveData<>();
            mAssetsUpdating.setValue(new AssetsUpdating());
        }
        return mAssetsUpdating;
    }

    /**
     * Starts as an empty string; later steps set or post progress text for the screen to show.
     */
    public MutableLiveData<String> getFeedback() {
        if (mFeedback == null) {
            mFeedback = new MutableLiveData<>();
            mFeedback.setValue("");
        }
        return mFeedback;
    }

    public MutableLiveData<UnknownHostException> getUnknownHostException() {
        if (mUnknownHostException == null) {
            mUnknownHostException = new MutableLiveData<>();
        }
        return mUnknownHostException;
    }

    public MutableLiveData<Locale> getLocale() {
        if (mLocale == null) {
            mLocale = new MutableLiveData<>();
        }
        return mLocale;
    }

    /**
     * True when the preferences hold a built-in container token; this needs mPreferences from
     * init.
     */
    public boolean isStandAloneApp() {
        return mPreferences.hasHardCodedContainerToken();
    }

    /**
     * Has a side effect: a stand-alone app copies its hard-coded token into the stored container
     * token and never asks. Any other app asks only when no token is stored yet.
     */
    public boolean shouldAskForContainer() {
        if (isStandAloneApp()) {
            mPreferences.setContainerToken(mPreferences.getHardCodedContainerToken());
            return false;
        } else {
            return !mPreferences.hasContainerToken();
        }
    }

    /**
     * Publishes feedback, enqueues the container-features request and returns true at once. The
     * outcome arrives through the callback and, on success, continues into updateAppColors. Must
     * run after init has set mPreferences.
     */
    public boolean setup() {
        getFeedback().setValue("Initializing locales...");

        ApiCallback<ContainerFeaturesResponse> callback = new ApiCallback<ContainerFeaturesResponse>(mListener, null) {
            @Override
            public void onSuccess(ContainerFeaturesResponse dto) throws IllegalStateException {
                // The preference writes and the locale change run on an io thread. The locale is
                // then published, and the color step started, on the main thread.
                Observable.fromCallable(() -> {
                    mPreferences.startSession();

                    mPreferences.setGoogleAnalyticsId(dto.getResults().configs.gaTrackingId);
                    FeaturesPreferences features = mPreferences.getFeatures();
                    // update reports whether the stored feature set changed; the API database is
                    // cleared only in that case.
                    boolean featuresUpdated = features.update(dto.getResults());
                    if (featuresUpdated) {
                        SeiMaisApplication.getInstance().getApiDbHelper().clear();
                    }

                    mPreferences.setBackofficeUrl(dto.getResults().configs.getBackofficeUrl());

                    mPreferences.setSingleModuleApp(dto.getResults().configs.isSingleModuleApp());

                    mPreferences.setPrivacyPolicyLinks(dto.getResults().configs.getPrivacyPolicyLinks());

                    mPreferences.setCompanyIdFieldTitle(dto.getResults().configs.getCompanyIdName());

                    mPreferences.setTermsAndConditionsField(dto.getResults().configs.getTermsAndConditionsField());

                    // features was updated just above, so this check sees the flags from this
                    // response.
                    if (features.isSsoEnabled()) {
                        mPreferences.setSsoUrls(dto.getResults().configs.getSsoStartUrl(), dto.getResults().configs.getSsoEndUrl());
                    }

                    mPreferences.setContainerDomain(dto.getResults().configs.getContainerDomain());

                    mPreferences.setContainerName(dto.getResults().configs.getContainerTitle());

                    mPreferences.setContainerSlogan(dto.getResults().configs.getContainerDescription());

                    mPreferences.updateEnabledCultures(dto.getResults().configs.getLocales());

                    // Sets the JVM default locale and the app resources' configuration to the
                    // stored UI locale, which is read after updateEnabledCultures has stored the
                    // response's locales.
                    Configuration config = SeiMaisApplication.getInstance().getResources().getConfiguration();

                    Locale locale = SeiMaisApplication.getInstance().getAppPreferences().getUiLocale();
                    Locale.setDefault(locale);
                    config.locale = locale;
                    SeiMaisApplication.getInstance().getResources().updateConfiguration(config, SeiMaisApplication.getInstance().getResources().getDisplayMetrics());

                    return locale;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locale -> {
                    // setValue is allowed here because observeOn moved this onto the main thread;
                    // the color step starts only after the locale is applied.
                    getLocale().setValue(locale);
                    updateAppColors();
                });
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ContainerFeaturesResponse dto) throws IllegalStateException {
                // The response reports an error, so the shared state is marked failed, which also
                // makes isCompleted true.
                getCompleted().setValue(getCompleted().getValue().setFailed());
            }

            @Override
            public void onError(Throwable error) throws IllegalStateException {
                // The base handling runs first. A DNS failure is then published on its own so the
                // screen can react to missing connectivity; any other failure marks the state failed.
                super.onError(error);

                if (error instanceof UnknownHostException) {
                    getUnknownHostException().setValue((UnknownHostException) error);
                } else {
                    getCompleted().setValue(getCompleted().getValue().setFailed());
                }
            }
        };

        ContainerService service = SeiMaisApplication.getInstance().getRetrofit().create(ContainerService.class);
        Call<ContainerFeaturesResponse> loadingCall = service.getContainerFeatures();
        loadingCall.enqueue(callback);

        return true;
    }

    /**
     * Downloads each web package that the server lists, that is enabled, and that is not yet
     * cached at that version. Returns false only when the package list itself cannot be fetched. A
     * single package that fails to download is left uncached, but the method still returns true.
     */
    private boolean updatePackages() {
        // Uses postValue, not setValue, because this runs on an io thread.
        getFeedback().postValue("Updating packages...");

        FeaturesPreferences features = mPreferences.getFeatures();

        ContainerService service = SeiMaisApplication.getInstance().getRetrofit().create(ContainerService.class);
        Call<PackagesResponse> loadingCall = service.getPackages("1");
        Response<PackagesResponse> response;
        try {
            // This is a blocking call, made from the io-thread callable in updateAppColors. An
            // IOException or an error status returns false, which the subscriber there turns into
            // setFailed().
            response = loadingCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!response.isSuccessful()) return false;
        Packages packages = response.body().getResults();

        // Feature that must be enabled for each package below; null means the package is always used
        final FeaturesPreferences.Feature[] requiredFeature = new FeaturesPreferences.Feature[]{
                null,
                FeaturesPreferences.Feature.Goals,
                FeaturesPreferences.Feature.Contribute,
                FeaturesPreferences.Feature.BoardGames,
                FeaturesPreferences.Feature.Exchange,
                FeaturesPreferences.Feature.Learn,
                FeaturesPreferences.Feature.HotOrNot,
                FeaturesPreferences.Feature.Missions,
                FeaturesPreferences.Feature.MyCareer,
                FeaturesPreferences.Feature.Recognition,
                FeaturesPreferences.Feature.Lean,
                FeaturesPreferences.Feature.Innovation,
                FeaturesPreferences.Feature.Evaluation,
                FeaturesPreferences.Feature.Learn,
                FeaturesPreferences.Feature.Competitions,
                FeaturesPreferences.Feature.Learn,
                null,
                FeaturesPreferences.Feature.Thermometer,
                null,
                FeaturesPreferences.Feature.TaskList,
                FeaturesPreferences.Feature.Feedback
        };

        // The three arrays are read together by index and must keep the same order and length, 21
        // entries each. For example, index 5 pairs the Gamelet version with Package.Gamelet and
        // requires Feature.Learn, as does Contests at index 15.
        final Optional<ValuesResponseDTO.Value>[] livePackageVersions = new Optional[]{
                packages.getHome(),
                packages.getGoals(),
                packages.getContribute(),
                packages.getBoardGames(),
                packages.getExchange(),
                packages.getGamelet(),
                packages.getHotOrNot(),
                packages.getMissions(),
                packages.getMyCareer(),
                packages.getRecognition(),
                packages.getLean(),
                packages.getInnovation(),
                packages.getEvaluation(),
                packages.getLearn(),
                packages.getCompetitions(),
                packages.getContests(),
                packages.getUsers(),
                packages.getThermometer(),
                packages.getNotifications(),
                packages.getTaskList(),
                packages.getFeedback()
        };

        // Supplies the name used as the cache key and the package passed to the assets manager.
        final Packages.Package[] packageNames = new Packages.Package[]{
                Packages.Package.Home,
                Packages.Package.Goals,
                Packages.Package.Contribute,
                Packages.Package.BoardGames,
                Packages.Package.Exchange,
                Packages.Package.Gamelet,
                Packages.Package.HotOrNot,
                Packages.Package.Missions,
                Packages.Package.MyCareer,
                Packages.Package.Recognition,
                Packages.Package.Lean,
                Packages.Package.Innovation,
                Packages.Package.Evaluation,
                Packages.Package.Learn,
                Packages.Package.Competitions,
                Packages.Package.Contests,
                Packages.Package.Users,
                Packages.Package.Thermometer,
                Packages.Package.Notifications,
                Packages.Package.TaskList,
                Packages.Package.Feedback
        };

        // A package is skipped when the server sent no version for it or its required feature is
        // off. Home, Users and Notifications have no required feature, so only a missing version
        // skips them.
        for (int i = 0; i < livePackageVersions.length; i++) {
            if (livePackageVersions[i].isEmpty()) {
                continue;
            }

            if (requiredFeature[i] != null) {
                if (!features.hasFeature(requiredFeature[i])) {
                    continue;
                }
            }

            final String packageName = packageNames[i].name;
            final String packageVersion = livePackageVersions[i].get().value;

            if (!mWebPackageManager.isCached(packageName, packageVersion)) {
                getFeedback().postValue("Updating module " + packageName + ": 0%");

                FileUtil.ProgressUpdate progressUpdate = new FileUtil.ProgressUpdate() {
                    @Override
                    public void progress(long count) {
                        // The percentage is count over getSize(), in float. For example, 512 of
                        // 2048 bytes gives 0.25, which shows as 25%. An unknown size (-1) shows none.
                        if (getSize() > 0)
                            getFeedback().postValue("Updating module " + packageName + ": " + (int) ((count * 1.0f / getSize()) * 100.0f) + "%");
                    }
                };

                // Blocks until the download ends. Only a success records the version as cached, so
                // a failed package is attempted again on a later call.
                boolean success = mAssetsManager.updatePackageSync(packageNames[i], packageVersion, progressUpdate);
                if (success) {
                    mWebPackageManager.setCached(packageName, packageVersion);
                }
            }
        }

        return true;
    }

    /**
     * Requests theme colors for the screen density and stores them. It then marks colors done and
     * starts the io job that fetches images and packages.
     */
    private void updateAppColors() {
        getFeedback().setValue("Initializing app theme...");

        SeiMaisApplication app = SeiMaisApplication.getInstance();

        app.getApi().listColors(mScreenManager.getDensity(), new Callback<ValuesResponseDTO>() {
            @Override
            public void success(final ValuesResponseDTO valuesResponseDTO, retrofit.client.Response response) {
                // When the body reports an error, BaseCallback.handleError is tried first. If it
                // returns true nothing more is published; otherwise the state is marked failed.
                if (!valuesResponseDTO.isSuccessful()) {
                    if (BaseCallback.handleError(valuesResponseDTO.getHeader())) return;
                    getCompleted().setValue(getCompleted().getValue().setFailed());
                    return;
                }

                try {
                    AssetsUpdating assetsUpdating = getCompleted().getValue();

                    AppColorsManager colorsManager = SeiMaisApplication.getInstance().getAppColorsManager();

                    // An unrecognised key throws UnknownColorKeyException, which is caught below.
                    // That marks the state failed and skips the download step.
                    colorsManager.update("PREF_APP_TEXT_COLOR", valuesResponseDTO.getResult().app_text_color);
                    colorsManager.update("PREF_BUTTON_BACKGROUND_COLOR", valuesResponseDTO.getResult().button_color);
                    colorsManager.update("PREF_BUTTON_TEXT_COLOR", valuesResponseDTO.getResult().button_text_color);
                    colorsManager.update("PREF_HEADER_BACKGROUND_COLOR", valuesResponseDTO.getResult().header_color);
                    colorsManager.update("PREF_HEADER_TEXT_COLOR", valuesResponseDTO.getResult().header_text_color);
                    colorsManager.update("PREF_LIST_COLORS", valuesResponseDTO.getResult().list_colors);
                    colorsManager.update("PREF_MENU_BACKGROUND_COLOR", valuesResponseDTO.getResult().menu_color);
                    colorsManager.update("PREF_MENU_TEXT_COLOR", valuesResponseDTO.getResult().menu_text_color);
                    colorsManager.update("PREF_SPINNER_COLOR", valuesResponseDTO.getResult().spinner_color);

                    // After this update isCompleted is still false: assets=false, colors=true and
                    // error=false give false. The subscriber below later sets assets to true,
                    // which gives true.
                    assetsUpdating.setAssetsCompleted(false);
                    assetsUpdating.setColorsCompleted(true);
                    getCompleted().setValue(assetsUpdating);

                    mPackagesDownloadDisposable = new CompositeDisposable();

                    // Images must succeed before packages are tried; a false from either step ends
                    // the chain with false.
                    Disposable disposable = Observable.fromCallable(() -> {
                        getFeedback().postValue("Updating assets...");

                        boolean success = mAssetsManager.updateContainerImagesAsync(
                                valuesResponseDTO.getResult().assets_version,
                                SeiMaisApplication.getInstance(),
                                valuesResponseDTO.getResult().getImageUrls()
                        );

                        if (!success) {
                            return false;
                        }

                        return updatePackages();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(b -> {
                        // b is false when the images failed or the packages request threw
                        // IOException or got an error status. Either way the shared state is
                        // marked failed.
                        if (b) {
                            assetsUpdating.setAssetsCompleted(b);
                            getCompleted().setValue(assetsUpdating);
                        } else {
                            getCompleted().setValue(getCompleted().getValue().setFailed());
                        }
                    });

                    // Kept so onCleared can dispose it, which stops the result from being
                    // delivered after the view model is cleared.
                    mPackagesDownloadDisposable.add(disposable);

                } catch (AppColorsManager.UnknownColorKeyException e) {
                    getCompleted().setValue(getCompleted().getValue().setFailed());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A Retrofit 1 failure that handleError does not consume goes to the error
                // LiveData, not to the shared state, so isCompleted stays as it was.
                if (BaseCallback.handleError(error)) return;
                getError().setValue(error);
            }
        });
    }

    /**
     * Disposes the two held subscriptions, those of init and of the download step.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        if (mPackagesDownloadDisposable != null && !mPackagesDownloadDisposable.isDisposed()) {
            mPackagesDownloadDisposable.dispose();
        }

        if (mTranslationsDisposable != null && !mTranslationsDisposable.isDisposed()) {
            mTranslationsDisposable.dispose();
        }
    }

    /**
     * Created on first use; only the transport-failure path of updateAppColors sets it.
     */
    public MutableLiveData<RetrofitError> getError() {
        if (mError == null) {
            mError = new MutableLiveData<>();
        }
        return mError;
    }

    /**
     * Entry point, which must run before setup or the token methods. It loads the managers and the
     * stored translations etag on an io thread, then requests translations on the main thread.
     */
    public void init(ApiCallback.InteractionListener listener) {
        mListener = listener;

        mTranslationsLoaded = new MutableLiveData<>();
        mTranslationsLoaded.setValue(false);

        TranslationsManager translationsManager = SeiMaisApplication.getInstance().getTranslationsManager();

        TranslationService service = SeiMaisApplication.getInstance().getRetrofit().create(TranslationService.class);

        mTranslationsDisposable = new CompositeDisposable();

        Disposable disposable = Observable.fromCallable(() -> {
            mAssetsManager = SeiMaisApplication.getInstance().getAppAssetsManager();
            mWebPackageManager = SeiMaisApplication.getInstance().getWebPackageManager();
            mPreferences = SeiMaisApplication.getInstance().getAppPreferences();
            mScreenManager = SeiMaisApplication.getInstance().getScreenManager();

            // When no etag is stored, the empty string is used and sent as it is.
            return mPreferences.getModuleInstanceStringPreference("translations_etag").isEmpty() ? "" : mPreferences.getModuleInstanceStringPreference("translations_etag").get();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(etag -> {
            getFeedback().setValue("Updating translations...");

            // Sending the stored etag lets the server answer 304 when the translations are
            // unchanged.
            service.getTranslations("android", etag).enqueue(new retrofit2.Callback<TranslationsResponse>() {

                @Override
                public void onResponse(Call<TranslationsResponse> call, Response<TranslationsResponse> response) {
                    Optional<Map<String, Map<String, String>>> translations;
                    // On a 304 the translations cached in TranslationsManager are used, because
                    // the response carries no new ones.
                    if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        translations = translationsManager.getTranslations();
                    } else if (!response.isSuccessful()) {
                        // Any other error status is reported like a failed request.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    } else {
                        translationsManager.setTranslations(response.body().getResults());

                        Optional<String> etagHeader = new Optional<>(response.headers().get("etag"));
                        if (!etagHeader.isEmpty()) {
                            Optional<String> savedEtag = etagHeader;
                            // A weak etag's W/ prefix is removed before saving, so W/"abc" is
                            // saved as "abc".
                            if (etagHeader.get().startsWith("W/")) {
                                savedEtag = new Optional<>(etagHeader.get().substring(2));
                            }

                            mPreferences.setModuleInstanceStringPreference("translations_etag", savedEtag.get());
                        }
                        translations = new Optional(response.body().getResults());
                    }

                    // With no translations the callback throws, so neither mTranslationsLoaded nor
                    // the failed flag is set.
                    if (translations.isEmpty()) {
                        throw new RuntimeException("Unable to run");
                    }

                    for (Map.Entry<String, Map<String, String>> entry : translations.get().entrySet()) {
                        String language = entry.getKey();

                        // Each key is reduced to the part before its first underscore, so pt_BR
                        // becomes pt and en stays en. Region variants therefore write into the
                        // same Restring language.
                        String parts[] = entry.getKey().split("_");
                        if (parts.length > 1) {
                            language = parts[0];
                        }

                        for (Map.Entry<String, String> phrase : entry.getValue().entrySet()) {
                            Restring.setString(language, phrase.getKey(), phrase.getValue());
                        }
                    }

                    // Set last, after every phrase is registered with Restring.
                    mTranslationsLoaded.setValue(true);
                }

                @Override
                public void onFailure(Call<TranslationsResponse> call, Throwable t) {
                    // Transport errors, and any non-304 error status passed on from onResponse,
                    // mark the state failed.
                    getCompleted().setValue(getCompleted().getValue().setFailed());
                }
            });
        });

        mTranslationsDisposable.add(disposable);
    }

    /**
     * Shared progress of the startup chain. Its setters are private and return this, so only the
     * view model changes it, and a call can be chained inside setValue.
     */
    public static class AssetsUpdating {
        private boolean assetsCompleted = false;
        private boolean colorsCompleted = false;
        private boolean error = false;

        private AssetsUpdating setAssetsCompleted(boolean assetsCompleted) {
            this.assetsCompleted = assetsCompleted;
            return this;
        }

        private AssetsUpdating setColorsCompleted(boolean colorsCompleted) {
            this.colorsCompleted = colorsCompleted;
            return this;
        }

        /**
         * error is never reset, so once a step fails the state stays both failed and completed.
         */
        private AssetsUpdating setFailed() {
            this.error = true;
            return this;
        }

        /**
         * True once any step has failed, or once both colors and assets are done; observers check
         * isError to tell these two cases apart.
         */
        public boolean isCompleted() {
            return error || (assetsCompleted && colorsCompleted);
        }

        public boolean isError() {
            return error;
        }
    }
}
