/*
 * Reports whether the device has a connected active network, optionally telling the user with a
 * long toast when it has none.
 */
package com.fennenor.app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtil {
    private final Activity mContext;

    public static final int WEBSERVICE_TIMEOUT = 10 * 1000;

    public NetworkUtil(Activity context) {
        mContext = context;
    }

    /**
     * True only when the active network exists and is connected; otherwise the toast appears only
     * if showMessage is set. The no-argument overload never shows one.
     */
    public boolean isOnline(boolean showMessage, String message) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        if (showMessage) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }

        return false;
    }

    public boolean isOnline(boolean showMessage) {
        return isOnline(showMessage, "Necessita de estar online para aceder a esta funcionalidade.");
    }

    public boolean isOnline() {
        return isOnline(false);
    }
}
