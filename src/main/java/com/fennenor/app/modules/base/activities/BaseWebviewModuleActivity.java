/*
 * Base for modules shown in a WebViewModuleFragment. After picking a layout, onCreate loads either
 * a deep-link Route or a named section, and the single web view fragment is kept under a fixed tag
 * that other methods look up. A local broadcast "UPDATE_WEBMODULE_TAG" marks the sidebar dirty and
 * refreshes the fragment's notifications. Back presses go through the web view's history before
 * leaving the activity. On recreation onCreate returns early and loads nothing, leaving the
 * content to what the fragment manager restores; the section name and args come back from the
 * saved bundle.
 */
package com.fennenor.app.modules.base.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.ui.viewgroup.SidebarLayout;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.ResourceProvider;

public abstract class BaseWebviewModuleActivity extends SingleModuleInstanceActivity
        implements ModuleInteractionListener {

    /**
     * addWebViewModuleFragment stores the fragment under this tag and getWebviewModule finds it by
     * it, so both must use the same value.
     */
    private final static String TAG_WEB_VIEW_MODULE_FRAGMENT = "TAG_WEB_VIEW_MODULE_FRAGMENT";

    @Override
    public String getAnalyticsScreenName() {
        return getModuleName();
    }

    protected String mModuleSectionName;
    protected String[] mModuleSectionArgs;

    /**
     * When present, this route takes precedence over the section name in onCreate.
     */
    protected Optional<Route> mRoute;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NavigationManager.saveModuleSectionName(mModuleSectionName, outState);
        NavigationManager.saveModuleSectionArgs(mModuleSectionArgs, outState);
    }

    /**
     * Reads back the keys that onSaveInstanceState wrote, after super has restored the view state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null)
            return;

        mModuleSectionName = NavigationManager.getModuleSectionName(savedInstanceState);
        mModuleSectionArgs = NavigationManager.getModuleSectionArgs(savedInstanceState);
    }

    private BroadcastReceiver mNewNotificationBroadCasterReceiver;

    /**
     * Hide requests are always passed on, but show requests only when they are not refreshes; for
     * example, (true, true) is dropped.
     */
    @Override
    public void setLoading(boolean isLoading, boolean isRefresh) {
        if (!isLoading) {
            super.setLoading(isLoading, isRefresh);
        } else if (!isRefresh) {
            super.setLoading(isLoading, isRefresh);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //refresh sidebar and module notifications when an update is broadcast
        mNewNotificationBroadCasterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SeiMaisApplication.getInstance().getSidebarManager().setDirty();
                getWebviewModule().updateNotifiations();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_WEBMODULE_TAG");
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mNewNotificationBroadCasterReceiver, filter);

        if (isSingleModuleApp()) {
            setContentView(R.layout.activity_single_module_layout);
        } else {
            setContentView(R.layout.v2_activity_layout);
        }

        // The route is read from the intent first, then overwritten from the bundle on recreation.
        Intent intent = getIntent();
        mRoute = NavigationManager.getModuleRoute(intent);

        // On recreation the restored fragment already holds the content, so nothing is loaded
        // here.
        if (savedInstanceState != null) {
            mRoute = NavigationManager.getModuleRoute(savedInstanceState);
            mModuleSectionName = NavigationManager.getModuleSectionName(savedInstanceState);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(savedInstanceState);
            return;
        }

        // Without a route, the intent's section name and args are passed to loadSectionByName;
        // otherwise the route goes to loadRoute.
        if (mRoute.isEmpty()){
            mModuleSectionName = NavigationManager.getModuleSectionName(intent);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(intent);
            loadSectionByName(mModuleSectionName, mModuleSectionArgs);
        }else{
            loadRoute(mRoute.get());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only after a successful unregister, so a later call skips it. An
        // IllegalArgumentException from the manager is swallowed.
        if (mNewNotificationBroadCasterReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mNewNotificationBroadCasterReceiver);
                mNewNotificationBroadCasterReceiver = null;
            } catch (IllegalArgumentException e) {
                //do nothing - the receiver is already unregistered!
            }
        }
    }

    @Override
    public void showMissionStepCompleted(String missionToken, String missionJson) {
        NavigationManager.openMission(this, missionToken, missionJson);
    }


    @Override
    protected DrawerLayout.DrawerListener getSidebarDrawerListener(final SidebarManager sidebarManager) {
        return new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                sidebarManager.loadSiderbarLayout(
                        BaseWebviewModuleActivity.this,
                        (SidebarLayout) findViewById(R.id.sidebar)
                );

                sidebarManager.loadTutorials(
                        new ResourceProvider(getBaseContext()),
                        getWebviewModule().getModuleName(),
                        (SidebarLayout) findViewById(R.id.sidebar),
                        v -> {
                            getWebviewModule().showTutorial();
                            toogleDrawer();
                        }
                );
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
    }

    @Override
    public void onModuleVisible(BaseFragment fragment) {
        //empty
    }

    /**
     * Returns null when the fragment manager holds no fragment with this tag.
     */
    public WebViewModuleFragment getWebviewModule() {
        return (WebViewModuleFragment) getSupportFragmentManager().findFragmentByTag(TAG_WEB_VIEW_MODULE_FRAGMENT);
    }

    /**
     * Puts the route into a new arguments bundle before attaching. replace removes whatever
     * fragments R.id.container held, so the new fragment becomes the one found by the tag.
     */
    public void addWebViewModuleFragment(Route route, WebViewModuleFragment webViewModuleFragment) {
        Bundle bundle = new Bundle();
        NavigationManager.saveRoute(bundle, route);

        webViewModuleFragment.setArguments(bundle);
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.container, webViewModuleFragment, TAG_WEB_VIEW_MODULE_FRAGMENT).
                commit();
    }

    /**
     * Same as the route variant, but leaves the fragment's arguments as they are.
     */
    public void addWebViewModuleFragment(WebViewModuleFragment webViewModuleFragment) {
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.container, webViewModuleFragment, TAG_WEB_VIEW_MODULE_FRAGMENT).
                commit();
    }

    /**
     * Only records the section so that onSaveInstanceState saves it; nothing is loaded.
     */
    protected void updateSectionData(String mModuleSelectedSectionName, String... mModuleSectionArgs) {
        this.mModuleSectionName = mModuleSelectedSectionName;
        this.mModuleSectionArgs = mModuleSectionArgs;
    }

    @Override
    public void onBackPressed() {
        if (getWebviewModule().canGoBack())
            getWebviewModule().goBack();
        else
            super.onBackPressed();
    }

    public abstract String getModuleName();

    @Override
    protected boolean isRootView() {
        return true;
    }
}
