/*
 * Drives the navigation drawer's notification and coin sections and sends unread counts to
 * listeners registered by tag. The public loadSiderbarLayout wires drawer clicks to the activity,
 * starts a coin balance request when the Coins feature is on, then reads a stored notifications
 * feed on a background thread. A stored feed is shown directly, and a missing one triggers a
 * network count request. Every path that yields a count ends in
 * notifyNotificationsRefreshListener: the stored feed, a network success, network errors, and
 * opening the notifications screen.
 */
package com.fennenor.app.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.components.notifications.activities.NotificationsActivity;
import com.fennenor.app.components.tutorials.api.TutorialsService;
import com.fennenor.app.components.tutorials.model.TutorialsResponse;
import com.fennenor.app.db.ApiDbHelper;
import com.fennenor.app.rest.CachedCallback;
import com.fennenor.app.rest.Callback;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.rest.dto.CoinsBalanceResponseDTO;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.viewgroup.SidebarLayout;
import com.fennenor.app.util.ResourceProvider;

import java.util.Collection;
import java.util.HashMap;

import retrofit.RetrofitError;

import retrofit2.Call;

public class SidebarManager {

    private ApiDbHelper apiDbHelper;
    /**
     * Last feed read from ApiDbHelper, written in onPostExecute on the UI thread; null when
     * nothing was stored.
     */
    private NotificationsFeedResponse mApiResponse;
    /**
     * API client used for the unread reset, unread count and coin balance calls.
     */
    private SeiMaisApi mApi;

    public SidebarManager(SeiMaisApi api, ApiDbHelper db) {
        apiDbHelper = db;
        mApi = api;
        // The listener map must exist before any register call, so it is built here even though
        // the field is declared below.
        notificationsRefreshListeners = new HashMap<>();
    }

    private HashMap<String, NotificationsRefreshListener> notificationsRefreshListeners;

    /**
     * Uses HashMap.put, so registering an existing tag replaces its earlier listener.
     */
    public void registerNotificationsRefreshListenerEvent(String tag, NotificationsRefreshListener listener) {
        notificationsRefreshListeners.put(tag, listener);
    }

    public void unregisterNotificationsRefreshListenerEvent(String tag) {
        // An unknown tag returns without touching the map.
        if (!notificationsRefreshListeners.containsKey(tag)) return;
        notificationsRefreshListeners.remove(tag);
    }

    /**
     * Every registered listener gets the same count, in HashMap order rather than registration
     * order; with no listeners nothing happens.
     */
    private void notifyNotificationsRefreshListener(int unreadCount) {
        Collection<NotificationsRefreshListener> listeners = notificationsRefreshListeners.values();
        for(NotificationsRefreshListener listener : listeners) {
            listener.unreadCount(unreadCount);
        }
    }

    /**
     * The flag is written on a background thread and this returns at once, so the caller can
     * continue before the flag is stored.
     */
    public void setDirty() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ApiDbHelper apiDbHelper = SeiMaisApplication.getInstance().getApiDbHelper();

                apiDbHelper.setApiResponseDirty(NotificationsFeedResponse.class);
                return null;
            }
        }.execute();
    }

    /**
     * Always passes the question_circle drawable to the layout. The returned section view lets the
     * caller attach a click handler, as loadTutorials does.
     */
    public SidebarLayout.SectionView appendSectionView(SidebarLayout sidebarLayout, int idResId, String description) {
        return sidebarLayout.appendSectionView(R.drawable.question_circle, description);
    }

    /**
     * Receives the unread total: the feed's unread value on a successful load, or 0 on errors and
     * when the notifications screen is opened.
     */
    public interface NotificationsRefreshListener {
        void unreadCount(int count);
    }

    public void loadSiderbarLayout(final HeaderActivity mActivity, final SidebarLayout sidebarLayout) {
        sidebarLayout.setSidebarInteractionListener(new SidebarLayout.SidebarInteractionListener() {

            @Override
            public void startActivity(Intent intent) {
                // The drawer is closed before launching, whereas startBottomActivity below leaves
                // it as is.
                mActivity.closeDrawer();
                mActivity.startActivity(intent);
            }

            @Override
            public void startBottomActivity(Intent intent) {
                mActivity.startBottomActivity(intent);
            }

            @Override
            public void onNotificationsClick() {
                mActivity.startBottomActivity(NotificationsActivity.getIntent(mActivity));

                // The badge is set to 0 right away, before the server confirms. Both error
                // callbacks below are empty, so a failed reset leaves 0 showing until the next
                // load.
                notifyNotificationsRefreshListener(0);

                mApi.resetUnreadNotifications(new Callback<NotificationsFeedResponse>(mActivity) {

                    @Override
                    public void onSuccess(NotificationsFeedResponse dto) throws IllegalStateException {
                        // After a confirmed reset, the stored feed is flagged and the count is
                        // fetched again, so listeners receive the server's value.
                        setDirty();
                        refreshNotifications(mActivity, sidebarLayout);
                    }

                    @Override
                    public void onError(NotificationsFeedResponse dto) throws IllegalStateException {
                    }

                    @Override
                    public void onError(RetrofitError error) throws IllegalStateException {
                    }
                });

            }

            @Override
            public void openMyProfile() {
                NavigationManager.openMyProfile(mActivity);
            }

            @Override
            public void openRedeemVoucher() {
                NavigationManager.openRedeemVoucher(mActivity);
            }

        });
        // When Coins is off, loadCoins never runs and the coin loading state is never switched on.
        if(SeiMaisApplication.getInstance().getAppPreferences().getFeatures().hasFeature(FeaturesPreferences.Feature.Coins)) {
            loadCoins(mActivity, sidebarLayout);
        }
        new AsyncTask<Void, Void, NotificationsFeedResponse>() {
            @Override
            protected NotificationsFeedResponse doInBackground(Void... params) {
                // The database read runs off the UI thread; the untyped stored response is cast to
                // the feed type.
                return (NotificationsFeedResponse) SeiMaisApplication.getInstance().getApiDbHelper().getApiResponse(NotificationsFeedResponse.class);
            }

            @Override
            protected void onPostExecute(NotificationsFeedResponse dbApiresponse) {
                mApiResponse = dbApiresponse;
                // Null means nothing is stored, so the count comes from the network instead.
                if(mApiResponse != null) {
                    loadSiderbarLayout(sidebarLayout, mApiResponse);
                } else {
                    //cache is reseted
                    refreshNotifications(mActivity, sidebarLayout);
                }
            }
        }.execute();
    }

    /**
     * onFromCache is empty, so only a fresh response updates the section. Both error paths push 0
     * to listeners without touching the layout.
     */
    private void refreshNotifications(final HeaderActivity mActivity, final SidebarLayout sidebarLayout) {
        mApi.getUnreadNotificationsCount(new CachedCallback<NotificationsFeedResponse>(mActivity) {

            @Override
            public void onSuccess(NotificationsFeedResponse dto) throws IllegalStateException {
                loadSiderbarLayout(sidebarLayout, dto);
            }

            @Override
            public void onError(NotificationsFeedResponse dto) throws IllegalStateException {
                notifyNotificationsRefreshListener(0);
            }

            @Override
            public void onFromCache(NotificationsFeedResponse dto) throws IllegalStateException {
            }

            @Override
            public void onError(RetrofitError error) throws IllegalStateException {
                notifyNotificationsRefreshListener(0);
            }
        });
    }

    /**
     * dto must be non-null because getUnread is dereferenced. The section is updated before
     * listeners fire, so both show the same count.
     */
    private void loadSiderbarLayout(SidebarLayout sidebarLayout, NotificationsFeedResponse dto) {
        sidebarLayout.loadNotificationsSection(dto);

        notifyNotificationsRefreshListener(dto.getUnread());
    }

    private void loadCoins(final HeaderActivity mActivity, final SidebarLayout sidebarLayout) {
        // Loading is switched on before the request and switched off in onComplete.
        sidebarLayout.setLoadingCoins(true);
        mApi.getCoinsBalance(new CachedCallback<CoinsBalanceResponseDTO>(mActivity) {

            @Override
            public void onFromCache(CoinsBalanceResponseDTO dto) throws IllegalStateException {
                // A cached balance is shown through the same path as a fresh one; a later fresh
                // response overwrites it.
                onSuccess(dto);
            }

            @Override
            public void onSuccess(CoinsBalanceResponseDTO dto) throws IllegalStateException {
                sidebarLayout.setCoins(dto.getRemainingCoints());
            }

            @Override
            public void onComplete() {
                // The base completion logic runs first, then the loading indicator is cleared.
                super.onComplete();
                sidebarLayout.setLoadingCoins(false);
            }

            @Override
            public void onError(CoinsBalanceResponseDTO dto) throws IllegalStateException {
            }

            @Override
            public void onError(RetrofitError error) throws IllegalStateException {
            }
        });
    }

    /**
     * Requests tutorials for the module with platform "mobile". Retrofit 2 calls onResponse for
     * any HTTP reply, including error codes, and the body is never read, so any reply adds the
     * help entry. A transport failure adds nothing.
     */
    public void loadTutorials(ResourceProvider rscProvider, String moduleIdentifier, final SidebarLayout sidebarLayout, View.OnClickListener onClick) {
        SeiMaisApplication.getInstance().getRetrofit().create(TutorialsService.class)
                .getTutorial(moduleIdentifier, "mobile")
                .enqueue(new retrofit2.Callback<TutorialsResponse>() {

                    @Override
                    public void onResponse(Call<TutorialsResponse> call, retrofit2.Response<TutorialsResponse> response) {
                        // The key is built from the module, e.g. "learn" gives
                        // "sidebar.show_help_learn", with the lean_sidebar_show_tutorial resource
                        // passed alongside it.
                        String showHelpLabel = rscProvider.getString("sidebar.show_help_" + moduleIdentifier,
                                R.string.lean_sidebar_show_tutorial);

                        // Appends through the application's SidebarManager instance, then attaches
                        // the caller's click listener to the new section.
                        SeiMaisApplication.getInstance().getSidebarManager()
                                .appendSectionView(sidebarLayout, R.drawable.question_circle, showHelpLabel)
                                .setOnClickListener(onClick);
                    }

                    @Override
                    public void onFailure(Call<TutorialsResponse> call, Throwable t) {
                        //do nothing
                    }
                });
    }
}
