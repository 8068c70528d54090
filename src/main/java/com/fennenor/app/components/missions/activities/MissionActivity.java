/*
 * Opens one mission in a hosted MissionFragment. The static getIntent builders put a mission
 * token, and sometimes a Gson-serialized completed step, into the intent extras. onCreate copies
 * those extras into fields that the fragment reads back through the listener methods.
 * showMissionStepCompleted can later replace that state while the screen is open. The static
 * sActive flag is true from onCreate until onDestroy. openRoute resolves a route string through
 * the application's DeepLinkFactory and opens the result from this activity.
 */
package com.fennenor.app.components.missions.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.components.deepLinks.factories.DeepLinkFactory;
import com.fennenor.app.components.deepLinks.model.DeepLink;
import com.fennenor.app.components.deepLinks.model.DeepLinkObservable;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.components.missions.fragments.MissionFragment;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.fennenor.app.components.missions.model.Trigger;
import com.google.gson.Gson;

public class MissionActivity extends BaseActivity implements MissionFragment.OnFragmentInteractionListener {

    /**
     * Static, so it is shared by every instance of this activity. It is set at the end of onCreate
     * and cleared in onDestroy.
     */
    public static boolean sActive = false;
    private static final String ARG_MISSION_TOKEN = "ARG_MISSION_TOKEN";
    private static final String ARG_MISSION_STEP_COMPLETED = "ARG_MISSION_STEP_COMPLETED";

    private String mMissionToken;
    private String mMissionStepCompletedJson;

    private MissionFragment mMissionFragment;

    public static Intent getIntent(Context context, Route route) {
        Intent intent = new Intent(context, MissionActivity.class);
        // The token comes from the route's "openmissionwithtk" parameter. If the route lacks that
        // parameter, the extra holds null.
        intent.putExtra(ARG_MISSION_TOKEN, route.getParameters().get("openmissionwithtk"));
        return intent;
    }

    public static Intent getIntent(Context context, Mission mission) {
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra(ARG_MISSION_TOKEN, mission.getId());
        return intent;
    }

    public static Intent getIntent(Context context, Trigger trigger) {
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra(ARG_MISSION_TOKEN, trigger.getMissionId());
        return intent;
    }

    public static Intent getIntent(Context context, MissionStepCompleted missionStepCompleted) {
        // Delegates to the Trigger builder so the token is the trigger's mission id, then adds the
        // whole step as JSON under a second key.
        Intent intent = getIntent(context, missionStepCompleted.getTrigger());
        intent.putExtra(ARG_MISSION_STEP_COMPLETED, new Gson().toJson(missionStepCompleted));
        return intent;
    }

    public static Intent getIntent(Context context, String missionToken,
                                   String missionStepCompleted) {
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra(ARG_MISSION_TOKEN, missionToken);
        intent.putExtra(ARG_MISSION_STEP_COMPLETED, missionStepCompleted);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_layout_lightweight);

        // Portrait is requested on every SDK level except API 26, where this code requests no
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // getExtras() is dereferenced directly, so the activity must be started with an intent
        // that carries extras, as every getIntent builder here does.
        mMissionToken = getIntent().getExtras().getString(ARG_MISSION_TOKEN);
        mMissionStepCompletedJson = getIntent().getExtras()
                .getString(ARG_MISSION_STEP_COMPLETED);

        mMissionFragment = MissionFragment.getIntent();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace() puts a new fragment into R.id.container under the tag "MissionFragment".
        // Because onCreate runs again when the activity is recreated, each run installs a fresh
        // fragment.
        ft.replace(R.id.container, mMissionFragment, "MissionFragment");
        ft.commit();

        sActive = true;
    }

    public void showMissionStepCompleted(final MissionStepCompleted missionStepCompleted) {
        showMissionStepCompleted(missionStepCompleted.getTrigger().getMissionId(),
                new Gson().toJson(missionStepCompleted));
    }

    /**
     * Overwrites both fields, so later calls to getMissionToken and getMissionStepCompleted return
     * the new token and events. It then turns off the fragment's autoload and asks it to show its
     * popup.
     */
    public void showMissionStepCompleted(String missionToken, String events) {
        mMissionToken = missionToken;
        mMissionStepCompletedJson = events;
        mMissionFragment.setAutoload(false);
        mMissionFragment.showPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sActive = false;
    }

    @Override
    public String getMissionToken() {
        return mMissionToken;
    }

    // The completed step is handed out only once, then cleared.
    @Override
    public String getMissionStepCompleted() {
        String tmp = mMissionStepCompletedJson;
        mMissionStepCompletedJson = null;
        return tmp;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void openRoute(String route) {
        // The loading state is switched on before the asynchronous lookup. Both onSuccess and
        // onError switch it off again.
        setLoading(true);
        final DeepLinkFactory factory = SeiMaisApplication.getInstance().getDeepLinkFactory();
        factory.getDeepLink(new DeepLinkObservable<DeepLink>(this, route) {
            @Override
            public void onSuccess(DeepLink deepLink) {
                setLoading(false);
                deepLink.openDeepLink(MissionActivity.this);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("Error", "Can't load", t);
                setLoading(false);
                // Only a DeepLinkException is passed to the error popup. Any other Throwable is
                // logged and shown with a null exception.
                if (t instanceof DeepLinkException) {
                    factory.showErrorPopup(MissionActivity.this, (DeepLinkException) t);
                } else {
                    factory.showErrorPopup(MissionActivity.this, null);
                }
            }
        });
    }

    /**
     * Returns true until getMissionStepCompleted hands the step out and clears the field, so this
     * check must come before that call.
     */
    @Override
    public boolean hasMissionStepCompleted() {
        return mMissionStepCompletedJson != null;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Mission View";
    }
}
