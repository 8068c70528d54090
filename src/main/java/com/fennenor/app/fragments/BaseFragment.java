/*
 * Shared base for the app's fragments. On creation it takes the API client, preferences and color
 * helper from the application singleton and builds per-activity helpers, which subclasses read as
 * protected fields. Loading state, networked activity starts and logout are delegated to the host,
 * which must be a BaseActivity for those calls to work. When the host also implements
 * ModuleInteractionListener, each resume reports this fragment as the visible module.
 */
package com.fennenor.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.api.services.StatisticsService;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.DialogManager;
import com.fennenor.app.util.NetworkUtil;
import com.fennenor.app.util.SecurityUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseFragment extends Fragment {

    protected SeiMaisApi mApi;
    protected SecurityUtil mSecurityUtil;
    protected AppPreferences mPreferences;
    protected ColorUtil mColorUtil;
    protected NetworkUtil mNetworkUtil;
    protected DialogManager mDialogManager;

    /**
     * Stays null when the host cannot be cast; onResume checks for that before notifying.
     */
    private ModuleInteractionListener mListener;

    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a BaseActivity also throws ClassCastException inside
            // getBaseActivity, so both cases end in the same empty catch.
            mListener = (ModuleInteractionListener) getBaseActivity();
        } catch (ClassCastException e) {
            // host activity does not implement the listener; leave it unset
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity the helpers are not built and every protected field stays null, so
        // subclasses cannot assume they are set.
        if(getActivity() == null)
            return;

        mApi = SeiMaisApplication.getInstance().getApi();
        mSecurityUtil = new SecurityUtil(getActivity());
        mPreferences = SeiMaisApplication.getInstance().getAppPreferences();
        mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        mNetworkUtil = new NetworkUtil(getActivity());
        mDialogManager = new DialogManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.onModuleVisible(this);
        }
    }

    /**
     * Synchronized on the fragment, so callers read the host's flag one at a time; a detached
     * fragment reports false instead of failing on a null host.
     */
    protected synchronized boolean isLoading() {
        if (getActivity() == null){
            return false;
        }
        return getBaseActivity().isLoading();
    }

    protected synchronized void setLoading(boolean isLoading) {
        setLoading(isLoading, false);
    }

    protected synchronized void setLoading(boolean isLoading, boolean fromCache) {
        if (getActivity() == null){
            return;
        }
        getBaseActivity().setLoading(isLoading, fromCache);
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Only HeaderActivity hosts send anything; the tracked name joins the host's screen name and
     * the title, e.g. "Home" and "Quiz" give "Home/Quiz", sent with platform "android". Both
     * callbacks are empty, so the result of tracking has no effect on the UI.
     */
    public void setActionBarTitle(String title) {
        if(getActivity() instanceof HeaderActivity) {
            if (title == null) return;
            String completeName = ((HeaderActivity) getActivity()).getAnalyticsScreenName() + "/" + title;
            StatisticsService statisticsService = SeiMaisApplication.getInstance().getRetrofit().create(StatisticsService.class);
            Call<Void> statisticsCall =
                    statisticsService.trackScreen(completeName, "android");
            statisticsCall.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
        }
    }

    public boolean isRootView() {
        return true;
    }

    public void startNetworkedActivity(Intent intent) {
        getBaseActivity().startNetworkedActivity(intent);
    }

    public void logout() {
        getBaseActivity().logout();
    }
}
