/*
 * Hosts a module's web app in an Html5Webview and connects it to the hosting activity.
 * onCreateView inflates and binds the view and reads section, parameters and route from the
 * arguments. onActivityCreated restores them from saved state, registers a notification-count
 * listener and loads the app with a ModuleWebViewClient. That client forwards page events to the
 * activity's ModuleInteractionListener and, 500 ms after a page finishes, marks the webview ready.
 * Notification counts are queued as JavaScript commands and are sent only once the webview is
 * ready and the fragment is attached with a live view.
 */
package com.fennenor.app.modules.base.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.manager.SoundFxService;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.ui.view.Html5Webview;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class WebViewModuleFragment extends BaseModuleFragment {
    private static final String NOTIFICATIONS_REFRESH_LISTENER_KEY = "NOTIFICATIONS_REFRESH_LISTENER_KEY";
    /**
     * The instance hash code is appended so that each fragment registers under its own key with
     * the sidebar manager; onDestroy unregisters with the same key.
     */
    private final String mNotificationsRefreshListenerKey = NOTIFICATIONS_REFRESH_LISTENER_KEY + hashCode();
    protected static String SECTION = "WebViewModuleFragment.SECTION";
    protected static String PARAMETERS = "WebViewModuleFragment.PARAMETERS";

    public ModuleInteractionListener listener;

    @BindView(R.id.webview)
    public Html5Webview webView;
    private Unbinder unbinder;

    protected Optional<Route> mRoute;
    protected String mSection;
    protected String[] mParameters;

    /**
     * Stays false until 500 ms after a page finishes, and again once the view is destroyed;
     * commands queued by sendCommand wait for it.
     */
    boolean mWebviewReady = false;

    /**
     * Pending javascript: URLs in arrival order; sendCommand appends to it and flushMethodsQueue
     * removes each one after it is loaded.
     */
    private ArrayList<String> mCallMethodsOnComplete = new ArrayList<>();

    /**
     * Stores the section, and the parameters only when the varargs array is non-null, in the
     * fragment's arguments; onCreateView reads them back under the same keys.
     */
    protected static Fragment newInstance(BaseModuleFragment fragment, String section, String... parameters) {
        Bundle args = new Bundle();

        args.putString(SECTION, section);

        if (parameters != null) {
            args.putStringArray(PARAMETERS, parameters);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These direct calls bypass the ready queue and load the javascript: URL at once, so they take
     * effect only if the page has already defined the named function.
     */
    public void loadTab(String sectionTab) {
        webView.loadUrl("javascript:changeToTab('" + sectionTab + "')");
    }

    public void showTutorial() {
        webView.loadUrl("javascript:showTutorial()");
    }

    public void updateNotifiations() {
        webView.loadUrl("javascript:hasNotificationsUpdate()");
    }

    public void goBack() {
        webView.loadUrl("javascript:nativeBack()");
    }

    public void refreshHtmlView() {
        webView.loadUrl("javascript:refreshHtmlView()");
    }

    public void loadDashboardPage() {
        webView.loadUrl("javascript:swapToDashboardPage()");
    }

    /**
     * Only the section "me" maps to an anchor, "#mePage"; a null or any other section gives "",
     * and the result is passed to loadApp as its last argument.
     */
    public String getAnchor() {
        if (mSection == null) {
            return "";
        }

        if (mSection.equals("me")) {
            return "#mePage";
        }

        return "";
    }

    public abstract String getModuleName();

    public abstract HashMap<String, String> getParameters();

    /**
     * A new client is built for each loadApp call; most events are forwarded to listener, which
     * stays null when the activity does not implement ModuleInteractionListener.
     */
    public ModuleWebViewClient getWebViewClient() {
        return new ModuleWebViewClient(new SoundFxService(getContext(), mPreferences)) {

            @Override
            public void onSetDrawerLockedEvent(boolean locked) {
                // A null listener is reported as a ClassCastException here because the cast
                // failure in onAttach is swallowed.
                if (listener == null) {
                    throw new ClassCastException(getBaseActivity().toString() + " must implement OnFragmentInteractionListener");
                }

                listener.setDrawerLocked(locked);
            }

            @Override
            public void onToggleSidebarEvent() {
                if (listener == null) {

                    throw new ClassCastException(getBaseActivity().toString() + " must implement OnFragmentInteractionListener");
                }

                listener.toogleDrawer();
            }

            @Override
            public void onOpenUrl(String url) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void onRouteEvent(Map<String, String> params) {
                listener.openRoute(params);
            }

            @Override
            public void onExitEvent() {
                getBaseActivity().safeFinish();
            }

            @Override
            public void onShowMessageEvent(String message) {
                PopupMessage.showInfoDialog(getContext(), message);
            }

            @Override
            public void onShowMissionMilestone(String token, String json) {
                listener.showMissionStepCompleted(token, json);
            }

            @Override
            public void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener dismissListener) {
                listener.handleMilestonesAchieved(milestones, dismissListener);
            }

            @Override
            public void onShowLoadingEvent(boolean show) {
                setLoading(show);
            }

            @Override
            public void onShowLoadingFromCacheEvent(boolean show) {
                setLoading(show, true);
            }

            // Hides the loading state and shows the webview before the delayed readiness step, so
            // the page is visible slightly before commands may be sent.
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
                webView.setVisibility(View.VISIBLE);

                final Handler handler = new Handler();

                // Mark the webview ready shortly after the page finishes loading
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the flag before calling onResume matters, because onResume
                        // flushes the queue only when mWebviewReady is true.
                        mWebviewReady = true;
                        onResume();
                        handler.removeCallbacks(this);
                    }
                }, 500);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes precedence over the arguments read in onCreateView; a missing
        // "routeNotNull" key means an empty route was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("routeNotNull")) {
                mRoute = new Optional<>((Route) savedInstanceState.getSerializable("routeNotNull"));
            } else {
                mRoute = new Optional<>(null);
            }

            mSection = savedInstanceState.getString("mSection");
            mParameters = savedInstanceState.getStringArray("mParameters");
        }

        setLoading(true);


        // The listener is registered before the app is loaded, so counts that arrive before the
        // page is ready are queued rather than lost.
        SeiMaisApplication.getInstance().getSidebarManager().
                registerNotificationsRefreshListenerEvent(mNotificationsRefreshListenerKey,
                new SidebarManager.NotificationsRefreshListener() {
            @Override
            public void unreadCount(int notificationsCount) {
                sendCommand("javascript:setNotificationsValue(" + notificationsCount + ")");
            }
        });

        webView.loadApp(getWebViewClient(), getModuleName(), getParameters(), getAnchor());
    }

    /**
     * Commands are always queued first, so anything that cannot be sent yet waits for the flush
     * triggered by onResume after the page becomes ready.
     */
    private void sendCommand(String javascriptCommand) {
        mCallMethodsOnComplete.add(javascriptCommand);

        flushMethodsQueue();
    }

    /**
     * Sends queued commands in insertion order; for example, counts 3 and then 5 arriving before
     * readiness stay queued and are later sent as setNotificationsValue(3) and then
     * setNotificationsValue(5).
     */
    private void flushMethodsQueue() {
        // While the fragment is detached or has no view nothing is sent, and queued commands wait
        // for a later flush.
        if (!isAdded() || webView == null) {
            return;
        }

        Iterator<String> iterator = mCallMethodsOnComplete.iterator();
        while (iterator.hasNext()) {
            String js = iterator.next();
            // When not ready, the loop still walks every entry but skips them all, leaving the
            // whole queue intact.
            if (!mWebviewReady) {
                continue;
            }

            webView.loadUrl(js);

            // Removing through the iterator lets entries be dropped while iterating without a
            // ConcurrentModificationException.
            iterator.remove();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // WebView.pauseTimers is process-wide, so it pauses JavaScript timers for every WebView in
        // the app, not only this one; onResume resumes them.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The webview is set to null in onDestroyView and onDestroy, and onResume can also be
        // reached from the delayed readiness runnable.
        if (webView == null) {
            return;
        }

        webView.resumeTimers();
        webView.onResume();

        if (mWebviewReady) {
            flushMethodsQueue();
        }
    }

    @Override
    public void onDestroy() {
        // The webview may already have been destroyed and cleared by onDestroyView, hence the null
        // check.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        SeiMaisApplication.getInstance().getSidebarManager().unregisterNotificationsRefreshListenerEvent(mNotificationsRefreshListenerKey);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The route is taken from NavigationManager using the same arguments bundle that holds
        // section and parameters.
        if (getArguments() != null) {
            mRoute = NavigationManager.getModuleRoute(getArguments());

            mSection = getArguments().getString(SECTION);
            mParameters = getArguments().getStringArray(PARAMETERS);
        }

        // setAcceptThirdPartyCookies exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Resetting readiness makes commands queued for a recreated view wait for that view's own
        // page-finished delay.
        mWebviewReady = false;

        unbinder.unbind();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast leaves listener null, which the client callbacks for the drawer events
        // turn into a ClassCastException.
        try {
            listener = (ModuleInteractionListener) activity;
        } catch (ClassCastException e) {
        }

        // A retained instance keeps fields such as the command queue and the listener key across
        // configuration changes, while the view and webview are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Expects mRoute to have been set by onCreateView or onActivityCreated; the key is written
        // only for a non-empty route, and its presence is what onActivityCreated checks.
        if (!mRoute.isEmpty()) {
            outState.putSerializable("routeNotNull", mRoute.get());
        }

        outState.putString("mSection", mSection);
        outState.putStringArray("mParameters", mParameters);
    }

    public boolean canGoBack() {
        return true;
    }
}
