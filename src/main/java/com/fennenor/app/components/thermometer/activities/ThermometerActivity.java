/*
 * Hosts a ThermometerFragment in a lightweight child layout, records in a static flag whether the
 * activity is alive, and closes only when the fragment's web content calls close().
 */
package com.fennenor.app.components.thermometer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.fennenor.app.R;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.thermometer.fragments.ThermometerFragment;

/**
 * Thermometer
 */
public class ThermometerActivity extends BaseActivity implements ThermometerFragment.OnFragmentInteractionListener {

    /**
     * True from onCreate until onDestroy; being static and shared, it reflects whichever instance
     * last changed it.
     */
    public static boolean sActive = false;

    private ThermometerFragment mThermometerFragment;


    public static Intent getIntent(Context context) {
        return new Intent(context, ThermometerActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_child_layout_lightweight_with_background);

        mThermometerFragment = ThermometerFragment.getIntent();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs on every onCreate, including recreation, so a new fragment under the same tag
        // replaces any restored one.
        transaction.replace(R.id.container, mThermometerFragment, "ThermometerFragment");
        transaction.commit();

        sActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sActive = false;
    }

    /**
     * Back is swallowed so the only exit is close() from the fragment.
     */
    @Override
    public void onBackPressed() {
        // Do nothing.
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Thermometer View";
    }
}
