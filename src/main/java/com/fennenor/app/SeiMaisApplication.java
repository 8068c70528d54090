/*
 * Builds the app's shared services once per process and hands them out through a static instance.
 * onCreate creates the database helper and preferences first, then translations, colours and
 * screen metrics, then two HTTP stacks over one base URL, then the managers that take them, and
 * push notifications last, so each constructor receives only objects that already exist. Callers
 * reach everything through getInstance and the getters, which return null until onCreate has run
 * that far. The feature refresh and the analytics tracker are handed out as observables that do
 * their work only when subscribed.
 */
package com.fennenor.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.api.services.ContainerService;
import com.fennenor.app.api.services.FileDownloadService;
import com.fennenor.app.components.deepLinks.factories.DeepLinkFactory;
import com.fennenor.app.components.translations.manager.TranslationsManager;
import com.fennenor.app.db.ApiDbHelper;
import com.fennenor.app.manager.AppAssetsManager;
import com.fennenor.app.manager.AppColorsManager;
import com.fennenor.app.manager.FileDownloadManager;
import com.fennenor.app.manager.ScreenManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.manager.WebPackageManager;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.rest.dto.ContainerFeaturesResponse;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.AssetsPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.PushNotificationsUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide holder of the managers. Everything is built once in onCreate, in dependency order.
 */
public class SeiMaisApplication extends Application {

    /**
     * Set at the start of onCreate; null before the Application has been created.
     */
    private static SeiMaisApplication sInstance;

    /**
     * Base client carrying the token interceptor; getFileDownloadService derives a per-ETag client
     * from it on each call.
     */
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    /**
     * Built with Retrofit 1's RestAdapter rather than through mRetrofit, so it has its own copy of
     * the token headers below.
     */
    private SeiMaisApi mApi;

    private ApiDbHelper mApiDbHelper;
    private AppPreferences mAppPreferences;
    private AssetsPreferences mAssetsPreferences;
    private TranslationsManager mTranslationsManager;
    private AppColorsManager mAppColorsManager;
    private ColorUtil mColorUtil;
    private ScreenManager mScreenManager;
    private AppAssetsManager mAppAssetsManager;
    private WebPackageManager mWebPackageManager;
    private SidebarManager mSidebarManager;
    private PushNotificationsUtil mPushNotificationsUtil;
    private DeepLinkFactory mDeepLinkFactory;

    /**
     * Cached tracker and the id it was made with; both are read and written only inside
     * getTracker's synchronized block.
     */
    private Tracker mTracker;
    private String mTrackerId;

    public static SeiMaisApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so getInstance returns this from here on.
        sInstance = this;

        // The helper registers the shared DatabaseManager, which everything else reads through.
        mApiDbHelper = new ApiDbHelper(this);
        // Both preference stores exist before the translations manager and the managers below that
        // take mAppPreferences in their constructors.
        mAppPreferences = new AppPreferences(this);
        mAssetsPreferences = new AssetsPreferences(this);

        // Restring must be ready before any activity wraps its context.
        mTranslationsManager = new TranslationsManager(mAppPreferences);
        mTranslationsManager.init(this);

        // Colours and screen metrics come before the asset and web package managers, which take
        // mScreenManager and mColorUtil.
        mAppColorsManager = AppColorsManager.getInstance(this);
        mColorUtil = new ColorUtil(this);
        mScreenManager = new ScreenManager(this);

        // A JVM system property overrides the base URL from resources. The slash is appended
        // because Retrofit 2 rejects a base URL whose path does not end in '/'; e.g. a path ending
        // in api becomes api/.
        String baseUrl = System.getProperty("fennenor.api.url", getString(R.string.api_base_url));
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        // Both stacks read the tokens at request time, so a login or container change applies at
        // once.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // header() replaces any same-named header the request already has; the auth
                    // header is left off entirely while no token is stored.
                    okhttp3.Request.Builder request = chain.request().newBuilder()
                            .header("X-Container-Token", mAppPreferences.getContainerToken());
                    if (mAppPreferences.hasAuthToken()) {
                        request.header("X-Auth-Token", mAppPreferences.getAuthToken());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        // Retrofit 2 stack used for the container and file-download services.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        // Same headers as the OkHttp interceptor, added per request, so SeiMaisApi calls follow
        // the current tokens as well.
        mApi = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setRequestInterceptor(request -> {
                    request.addHeader("X-Container-Token", mAppPreferences.getContainerToken());
                    if (mAppPreferences.hasAuthToken()) {
                        request.addHeader("X-Auth-Token", mAppPreferences.getAuthToken());
                    }
                })
                .build()
                .create(SeiMaisApi.class);

        // This manager downloads through the plain service, so its requests carry no If-None-Match
        // header.
        FileDownloadManager fileDownloadManager = new FileDownloadManager(mAppPreferences,
                mRetrofit.create(FileDownloadService.class));
        mAppAssetsManager = new AppAssetsManager(getFilesDir().getAbsolutePath(), mAssetsPreferences,
                mScreenManager, fileDownloadManager);
        mWebPackageManager = new WebPackageManager(mAppAssetsManager, mAppPreferences, mColorUtil);

        // The sidebar reads through both the older API stack and the database helper.
        mSidebarManager = new SidebarManager(mApi, mApiDbHelper);
        mDeepLinkFactory = new DeepLinkFactory();

        // init() loads the stored topics, so later subscribe calls add to them instead of
        // replacing them.
        mPushNotificationsUtil = new PushNotificationsUtil(BuildConfig.VERSION_NAME, mAppPreferences,
                FirebaseMessaging.getInstance());
        mPushNotificationsUtil.init();
    }

    /**
     * A service whose requests send If-None-Match with the given ETag, so the server can answer 304.
     */
    public static FileDownloadService getFileDownloadService(final String etag) {
        // Works only after onCreate, since it reads the instance's client and Retrofit. The
        // derived client keeps the token interceptor and adds this one after it, so each request
        // carries both tokens and the ETag; a new client and service are built on every call.
        SeiMaisApplication app = getInstance();
        OkHttpClient client = app.mOkHttpClient.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("If-None-Match", etag)
                        .build()))
                .build();
        // The copied Retrofit keeps the base URL, Gson converter and main-thread callbacks; only
        // the client changes.
        return app.mRetrofit.newBuilder().client(client).build().create(FileDownloadService.class);
    }

    /**
     * Fetches the container features again and stores them as the landing screen does, clearing the
     * API database when they changed. Emits the updated features once; a failed request completes
     * without emitting.
     */
    public Observable<FeaturesPreferences> getFeaturesUpdatedObservable(final ApiCallback.InteractionListener listener) {
        // Nothing is requested until subscription, and each subscriber triggers its own request;
        // the listener receives ApiCallback's interaction events.
        return Observable.<ContainerFeaturesResponse>create(emitter ->
                mRetrofit.create(ContainerService.class).getContainerFeatures()
                        .enqueue(new ApiCallback<ContainerFeaturesResponse>(listener, null) {
                            @Override
                            public void onSuccess(ContainerFeaturesResponse dto) throws IllegalStateException {
                                emitter.onNext(dto);
                            }

                            @Override
                            public void onComplete() {
                                emitter.onComplete();
                            }
                        }))
                // The preference writes and a possible database clear run off the main thread.
                .observeOn(Schedulers.io())
                .map(dto -> {
                    // update reports whether the stored features changed; only then is the API
                    // database cleared, and the same preferences object is emitted either way.
                    FeaturesPreferences features = mAppPreferences.getFeatures();
                    if (features.update(dto.getResults())) {
                        mApiDbHelper.clear();
                    }
                    return features;
                });
    }

    /**
     * The tracker is created on first use and again whenever the stored tracking id changes.
     */
    public Observable<Tracker> getTracker() {
        // fromCallable defers the work to subscription, on whatever scheduler the caller chooses.
        // The lock on the application makes concurrent subscribers share one tracker; e.g. if the
        // stored id changes from A to B, the next subscriber gets a new tracker for B and later
        // ones reuse it.
        return Observable.fromCallable(() -> {
            synchronized (this) {
                String trackingId = mAppPreferences.getGoogleAnalyticsId();
                if (mTracker == null || !trackingId.equals(mTrackerId)) {
                    mTracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
                    mTrackerId = trackingId;
                }
                return mTracker;
            }
        });
    }

    /**
     * Read from preferences on each call, so it reflects the latest container choice.
     */
    public String getContainerToken() {
        return mAppPreferences.getContainerToken();
    }

    public SeiMaisApi getApi() {
        return mApi;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public ApiDbHelper getApiDbHelper() {
        return mApiDbHelper;
    }

    public AppPreferences getAppPreferences() {
        return mAppPreferences;
    }

    public AssetsPreferences getAssetsPreferences() {
        return mAssetsPreferences;
    }

    public TranslationsManager getTranslationsManager() {
        return mTranslationsManager;
    }

    public AppColorsManager getAppColorsManager() {
        return mAppColorsManager;
    }

    public ColorUtil getColorUtil() {
        return mColorUtil;
    }

    public ScreenManager getScreenManager() {
        return mScreenManager;
    }

    public AppAssetsManager getAppAssetsManager() {
        return mAppAssetsManager;
    }

    public WebPackageManager getWebPackageManager() {
        return mWebPackageManager;
    }

    public SidebarManager getSidebarManager() {
        return mSidebarManager;
    }

    public PushNotificationsUtil getPushNotificationsUtil() {
        return mPushNotificationsUtil;
    }

    public DeepLinkFactory getDeepLinkFactory() {
        return mDeepLinkFactory;
    }
}
