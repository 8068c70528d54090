/*
 * Shows the thermometer web module in an Html5Webview and relays its events to the host activity.
 * onAttach captures the host as OnFragmentInteractionListener, onCreateView binds and shows the
 * web view, and onActivityCreated loads the module through an inner client. Pause and resume are
 * forwarded to the web view and its timers. The inner client maps route and exit events to
 * listener calls, loading events to the base fragment's loading indicator, and open-url requests
 * to a browser intent, while message, milestone and mission events are ignored.
 */
package com.fennenor.app.components.thermometer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.ui.view.Html5WebViewClient;
import com.fennenor.app.ui.view.Html5Webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * getIntent() only builds a new instance with no arguments; what the fragment needs comes from the
 * host context at attach time and from MODULE_NAME.
 */
public class ThermometerFragment extends BaseFragment {

    // ==============================================================================
    // Constants
    // ==============================================================================
    public static final String MODULE_NAME = "thermometer";
    

    // ==============================================================================
    // Private members
    // ==============================================================================


    @BindView(R.id.webview)
    Html5Webview mWebview;


    private ThermometerWebViewClient mClient;
    private Unbinder unbinder;
    private OnFragmentInteractionListener mListener;
    /**
     * setAutoload can lower it, and onResume raises it back to true.
     */
    private boolean mAutoload = true;

    public static ThermometerFragment getIntent() {
        return new ThermometerFragment();
    }

    // ==============================================================================
    // Lifecycle methods
    // ==============================================================================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here, at attach time, with a message
        // naming the context.
        try {
            mListener = (ThermometerFragment.OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gamelet_container, container, false);

        unbinder = ButterKnife.bind(this, view);
        mWebview.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both onDestroyView and onDestroy destroy the web view; nulling it after the first call
        // makes the second a no-op.
        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HashMap<String, String> params = new HashMap<>();
        mClient = new ThermometerWebViewClient();

        // Loads the module by MODULE_NAME with no extra parameters; mClient receives the page's
        // events from here on.
        mWebview.loadApp(mClient, MODULE_NAME, params);
    }


    @Override
    public void onPause() {
        super.onPause();
        // web view operations
        mWebview.onPause();
        // pauseTimers and resumeTimers act on every WebView in the process, not just this one.
        mWebview.pauseTimers();

    }

    @Override
    public void onResume() {
        super.onResume();
        // web view operations
        mWebview.resumeTimers();
        mWebview.onResume();

        if (!mAutoload) {
            mAutoload = true;
        }
    }

    @Override
    public void onDestroy() {
        // deallocate web view
        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setAutoload(boolean autoload) {
        mAutoload = autoload;
    }


    // classes
    private class ThermometerWebViewClient extends Html5WebViewClient {

        /**
         * Set once the page finishes loading and never reset by this client.
         */
        private boolean mFinishedLoading = false;


        boolean isPageFinishedLoading() {
            return mFinishedLoading;
        }


        @Override
        public void onRouteEvent(Map<String, String> parameters) {
            // mListener is set in onAttach and cleared in onDetach, so these relays reach the
            // activity only while the fragment is attached.
            mListener.openRoute(parameters);
        }

        @Override
        public void onExitEvent() {
            mListener.close();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mFinishedLoading = true;
        }


        @Override
        public void onShowLoadingEvent(boolean on) {
            ThermometerFragment.this.setLoading(on);
        }

        @Override
        public void onShowLoadingFromCacheEvent(boolean on) {
            // Same as onShowLoadingEvent, passing true as setLoading's second argument.
            ThermometerFragment.this.setLoading(on, true);
        }


        @Override
        public void onOpenUrl(String url) {
            // open a browser window with the given url
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);

        }

        @Override
        public void onShowMessageEvent(String message) {

        }


        @Override
        protected void processParameters(Map<String, String> parameters) {
            super.processParameters(parameters);
        }


        @Override
        public void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener onDismissListener) {
            // no milestones
        }

        @Override
        public void onShowMissionMilestone(String token, String mission) {
            // do nothing
        }
    }


    /**
     * Implemented by the host activity: openRoute receives route parameters from the page and
     * close ends the screen.
     */
    public interface OnFragmentInteractionListener {

        public void openRoute(Map<String, String> parameters);

        public void close();
    }
}
