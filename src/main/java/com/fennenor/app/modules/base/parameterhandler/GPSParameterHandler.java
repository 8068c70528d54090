package com.fennenor.app.modules.base.parameterhandler;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;

/**
 * Device position for webview parameter handlers. Positions go to the listener given at
 * construction; the request codes must differ from those of PhotoParameterHandler.
 */
public abstract class GPSParameterHandler implements WebviewParameterHandler {

    private static final int REQUEST_LOCATION_PERMISSION = 1003;
    private static final int REQUEST_LOCATION_SETTINGS = 1004;

    private final LocationManager mLocationManager;
    private final LocationListener mLocationListener;

    public GPSParameterHandler(LocationManager locationManager, LocationListener locationListener) {
        mLocationManager = locationManager;
        mLocationListener = locationListener;
    }

    public boolean isLocationEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Offers to open the system location settings.
     */
    public void showAlert() {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dialog_location_off_title))
                .setMessage(getString(R.string.dialog_location_off_message))
                .setPositiveButton(getString(R.string.dialog_location_off_settings), (dialog, which) -> startActivityForResult(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS))
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    /**
     * Without the fine location permission it is requested, and the host calls dispatch again when
     * it is granted. Otherwise the last known position, if any, is delivered at once and a fresh
     * one follows.
     */
    public void dispatch(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
            return;
        }

        String provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

        Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);
        if (lastKnownLocation != null) {
            mLocationListener.onLocationChanged(lastKnownLocation);
        }
        mLocationManager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
    }

    public boolean isLocationPermission(int requestCode) {
        return requestCode == REQUEST_LOCATION_PERMISSION;
    }
}
