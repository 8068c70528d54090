/*
 * Web module fragment for contributions that lets the page ask the device for a photo or a GPS
 * position. The page signals this through extra URL parameters, which the web view client hands to
 * a handler set up in getWebViewClient. That handler starts the photo or location flows of two
 * parameter handlers, and the permission and activity results routed back to this fragment finish
 * those flows. Results return to the page as setPhotoWebCall or setGPSWebCall JavaScript calls.
 * The fragment also keeps the page's side-menu dot in step with the unread notification count,
 * through a sidebar listener that lives from onViewCreated to onDestroyView.
 */
package com.fennenor.app.modules.contribute.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.GPSParameterHandler;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;

public class ContributeModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "contribute";

    /**
     * The same fixed key registers the listener in onViewCreated and unregisters it in
     * onDestroyView.
     */
    private static final String NOTIFICATIONS_REFRESH_LISTENER_KEY = "NOTIFICATIONS_REFRESH_LISTENER_KEY";

    /**
     * Section name that selects the details page: it sets the "#contributeDetailsPage" anchor and
     * sends mParameters[0] as contribute_token.
     */
    public static final String CONTRIBUTE_DETAILS_PAGE = "CONTRIBUTE_DETAILS_PAGE";


    /**
     * Both handlers are created in getWebViewClient; onRequestPermissionsResult reads them without
     * a null check, so that method must have run first.
     */
    private GPSParameterHandler mGpsParameterHandler;
    private PhotoParameterHandler mPhotoParameterHandler;

    public static Fragment newInstance(String tabName, String... parameters) {
        return WebViewModuleFragment.newInstance(new ContributeModuleFragment(), tabName, parameters);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SeiMaisApplication.getInstance().getSidebarManager()
                .registerNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY, new SidebarManager.NotificationsRefreshListener() {
            @Override
            public void unreadCount(int newNotifications) {
                // The callback can arrive while the fragment is not added, and then the web view
                // is left untouched.
                if (!ContributeModuleFragment.this.isAdded()) return;
                // Zero hides the dot; any other count is passed to the page, for example 3 becomes
                // showSideMenuDot(3).
                if (newNotifications == 0)
                    webView.loadUrl("javascript:hideSideMenuDot()");
                else
                    webView.loadUrl("javascript:showSideMenuDot(" + newNotifications + ")");
            }
        });
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {
        // Forwards strings, permission requests, context and activity launches to the fragment, so
        // their results arrive in this fragment's onRequestPermissionsResult and onActivityResult.
        mPhotoParameterHandler = new PhotoParameterHandler() {
            @Override
            public String getString(int id) {
                return ContributeModuleFragment.this.getString(id);
            }

            @Override
            public void requestPermissions(String[] permissions, int permissionRequestCode) {
                ContributeModuleFragment.this.requestPermissions(permissions, permissionRequestCode);
            }

            @Override
            public Context getContext() {
                return ContributeModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                ContributeModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each location update is pushed to the page; provider status callbacks are
                // ignored.
                sendGpsToWebview(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

        };

        // Uses the fragment's context to get the LocationManager, so the fragment must be attached
        // when the client is built.
        mGpsParameterHandler = new GPSParameterHandler((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE), locationListener) {
            @Override
            public String getString(int id) {
                return ContributeModuleFragment.this.getString(id);
            }

            @Override
            public void requestPermissions(String[] permissions, int permissionRequestCode) {
                ContributeModuleFragment.this.requestPermissions(permissions, permissionRequestCode);
            }

            @Override
            public Context getContext() {
                return ContributeModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                ContributeModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        ModuleWebViewClient webViewClient = super.getWebViewClient();
        // Checks "contribute" then "action" in the extra parameters and compares values
        // case-insensitively, so action=GetGPS takes the GPS path.
        webViewClient.setExtraParametersHandler((map) -> {
            String[] extraParameterKeys = {"contribute", "action"};
            for (String key : extraParameterKeys) {
                if (map.containsKey(key)) {
                    if (map.get(key).equalsIgnoreCase("getphoto")) {
                        mPhotoParameterHandler.showTakePhotoDialog();
                    } else if (map.get(key).equalsIgnoreCase("getgps")) {
                        // With location services off, the alert is shown and the return leaves the
                        // whole handler, so any remaining key is not checked.
                        if (!mGpsParameterHandler.isLocationEnabled()) {
                            mGpsParameterHandler.showAlert();
                            return;
                        }
                        mGpsParameterHandler.dispatch(getContext());
                    }
                }
            }
        });
        return webViewClient;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener registered in onViewCreated so sidebar updates stop reaching a
        // destroyed view.
        SeiMaisApplication.getInstance().getSidebarManager().unregisterNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes go to whichever handler owns them; only the first grant result is checked,
        // and a denial shows an error dialog.
        if (mPhotoParameterHandler.isCameraPermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchTakePictureIntent();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.camera_permission_required_to_take_pictures));
            }
        } else if (mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchPickPictureFromGallery();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
            }
        } else if (mGpsParameterHandler.isLocationPermission(requestCode)) {
            // Location services are checked before the grant, so when they are off the alert
            // appears whatever the user answered.
            if (!mGpsParameterHandler.isLocationEnabled()) {
                mGpsParameterHandler.showAlert();
                return;
            }

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mGpsParameterHandler.dispatch(getContext());
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.location_permission_required));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results return before the loading indicator is turned on.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO || requestCode == PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY) {
            // Loading stays on while the image is converted to base64 in the background; each
            // onPostExecute turns it off, even when the result is null.
            setLoading(true);
            if (requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
                // The camera path reads a Bitmap from the result's "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                ImageManager.BitmapToBase64Task task = new ImageManager.BitmapToBase64Task(getContext()) {

                    @Override
                    protected void onPostExecute(final String encodedImage) {
                        setLoading(false);
                        if (encodedImage == null) return;

                        sendBase64ImageToWebview(encodedImage);
                    }
                };
                task.execute(photo);
            } else {
                // The gallery path converts the returned Uri, sized by the battle_results_width
                // dimension cast to int.
                ImageManager.UriToBase64Task task = new ImageManager.UriToBase64Task(getActivity(), (int) getResources().getDimension(R.dimen.battle_results_width)) {
                    @Override
                    protected void onPostExecute(String bitmapBase64) {
                        setLoading(false);
                        if (bitmapBase64 == null) return;

                        sendBase64ImageToWebview(bitmapBase64);
                    }
                };
                task.execute(data.getData());
            }
        }
    }

    @Override
    public String getAnchor() {
        // Route anchor first, base anchor when the route has none; without a route, only
        // CONTRIBUTE_DETAILS_PAGE maps to "#contributeDetailsPage".
        if (!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty()? super.getAnchor() : mRoute.get().getAnchor().get();
        } else{
            if (mSection.equals(CONTRIBUTE_DETAILS_PAGE))
                return "#contributeDetailsPage";
            else
                return super.getAnchor();
        }
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void loadDashboardPage() {
        webView.loadUrl("javascript:swapToDashboardPage()");
    }

    @Override
    public String getActionBarTitle() {
        return this.getString(R.string.contribute);
    }

    public void loadAchievementsPage() {
        webView.loadUrl("javascript:swapToAchievementsPage()");
    }

    public void sendGpsToWebview(Location location) {
        // Formats the position as "lat,lng" from the doubles' string forms, for example 38.7 and
        // -9.1 give setGPSWebCall("38.7,-9.1").
        String position = location.getLatitude() + "," + location.getLongitude();
        webView.loadUrl("javascript:setGPSWebCall(\"" + position + "\");");
    }

    public void sendBase64ImageToWebview(String encodedImage) {
        // The base64 string is placed directly inside the quoted JavaScript argument.
        webView.loadUrl("javascript:setPhotoWebCall(\"" + encodedImage + "\");");
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> map = new HashMap<>();
        // With a route, only its parameters are sent; without one, the details section adds
        // contribute_token from mParameters[0], so that section needs at least one parameter.
        if (!mRoute.isEmpty()){
            map.putAll(mRoute.get().getParameters());
        } else{
            if (mSection.equals(CONTRIBUTE_DETAILS_PAGE))
                map.put("contribute_token", mParameters[0]);
        }
        return map;
    }
}
