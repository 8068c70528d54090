package com.fennenor.app.components.missions.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennenor.app.R;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.ui.view.Html5WebViewClient;
import com.fennenor.app.ui.view.Html5Webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the "missions" web module for the host's mission token. A pending completed step is passed
 * to the page with it, which shows the step-completed popup.
 */
public class MissionFragment extends BaseFragment {

    public static final String MODULE_NAME = "missions";

    private Html5Webview mWebview;
    private OnFragmentInteractionListener mListener;
    private boolean mAutoload = true;

    /**
     * Despite its name, this returns a new fragment without arguments.
     */
    public static MissionFragment getIntent() {
        return new MissionFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamelet_container, container, false);

        mWebview = view.findViewById(R.id.webview);
        mWebview.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadMission();
    }

    /**
     * Loads the page again with the host's current token and its pending step, if any. The step
     * is taken from the host, so it is shown once.
     */
    private void loadMission() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mission_token", mListener.getMissionToken());
        if (mListener.hasMissionStepCompleted()) {
            params.put("mission_step_completed", mListener.getMissionStepCompleted());
        }

        mWebview.loadApp(new MissionWebViewClient(), MODULE_NAME, params);
    }

    /**
     * Shows the host's pending completed step. Before the view exists there is nothing to do: the
     * first load passes the step anyway.
     */
    public void showPopup() {
        if (mWebview == null || !mListener.hasMissionStepCompleted()) {
            return;
        }

        loadMission();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebview.onPause();
        mWebview.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.resumeTimers();
        mWebview.onResume();

        // As in ThermometerFragment, setAutoload(false) only holds until the next resume.
        if (!mAutoload) {
            mAutoload = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setAutoload(boolean autoload) {
        mAutoload = autoload;
    }

    private class MissionWebViewClient extends Html5WebViewClient {

        @Override
        public void onRouteEvent(Map<String, String> parameters) {
            // The page routes by path, e.g. routing=learn/catalogue.
            mListener.openRoute(parameters.get("routing"));
        }

        @Override
        public void onExitEvent() {
            mListener.close();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onShowLoadingEvent(boolean on) {
            MissionFragment.this.setLoading(on);
        }

        @Override
        public void onShowLoadingFromCacheEvent(boolean on) {
            MissionFragment.this.setLoading(on, true);
        }

        @Override
        public void onOpenUrl(String url) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        @Override
        public void onShowMessageEvent(String message) {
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
     * Must be implemented by the hosting activity; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {

        String getMissionToken();

        String getMissionStepCompleted();

        boolean hasMissionStepCompleted();

        void close();

        void openRoute(String route);
    }
}
