package com.fennenor.app.activities.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.R;
import com.fennenor.app.activities.BaseClosableActivity;
import com.fennenor.app.fragments.SettingsFragment;

/**
 * Modal settings screen, opened from the sidebar. SettingsFragment handles music, sound effects,
 * language and battle notifications itself; only the logout is left to this host.
 */
public class SettingsActivity extends BaseClosableActivity implements SettingsFragment.OnFragmentInteractionListener {

    public static Intent getIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_settings);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SettingsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onLogoutClick() {
        logout();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.host_settings_title);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Settings";
    }
}
