/*
 * Web module fragment for the home screen that lets the page ask for a photo and receive it as
 * base64. getWebViewClient creates the photo handler and attaches an extras handler that opens the
 * take-photo dialog for action=getphoto. Permission results then dispatch the camera or gallery
 * intent or show an error, and activity results encode the image off the UI thread and pass it to
 * the page's setPhotoWebCall. mPhotoParameterHandler is set only in getWebViewClient, so the
 * permission callback relies on that method having run. The anchor and parameters come from mRoute
 * when one is present.
 */
package com.fennenor.app.modules.home_web.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;

public class HomeWebModuleFragment extends WebViewModuleFragment implements ApiCallback.InteractionListener
{
    public static final String MODULE_NAME = "home";
    private PhotoParameterHandler mPhotoParameterHandler;

    public static Fragment newInstance(String sectionName, String... dataToBePassed) {
        return newInstance(new HomeWebModuleFragment(), sectionName, dataToBePassed);
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {

        // The handler forwards strings, permission requests, the context and activity starts to
        // this fragment, so their results come back to this fragment's onRequestPermissionsResult
        // and onActivityResult.
        mPhotoParameterHandler = new PhotoParameterHandler() {
            @Override
            public String getString(int id) {
                return HomeWebModuleFragment.this.getString(id);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                HomeWebModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return HomeWebModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                HomeWebModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        // The base client is built first, and the extras handler is then attached to it.
        ModuleWebViewClient webViewClient = super.getWebViewClient();

        webViewClient.setExtraParametersHandler(extras -> {
            // Only the "action" key is inspected. Its value is compared ignoring case, so
            // "GetPhoto" also opens the dialog.
            for(String key : new String[]{"action"}) {
                if(extras.containsKey(key)) {
                    String value = extras.get(key);
                    if(value.equalsIgnoreCase("getphoto")) {
                        mPhotoParameterHandler.showTakePhotoDialog();
                    }
                }
            }
        });

        return webViewClient;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is read. An empty array, as from a cancelled request, takes
        // the error branch.
        if(mPhotoParameterHandler.isCameraPermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchTakePictureIntent();
            }
            else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.camera_permission_required_to_take_pictures));
            }
        }
        else if(mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchPickPictureFromGallery();
            }
            else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Other result codes and request codes return before setLoading, so the spinner is shown
        // only for a returned photo.
        if (resultCode != Activity.RESULT_OK) return;
        if(requestCode != PhotoParameterHandler.REQUEST_TAKE_PHOTO && requestCode != PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY) return;

        setLoading(true);

        if (requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
            // The camera result carries its bitmap in the "data" extra, which is then encoded as
            // base64 in a background task.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            new ImageManager.BitmapToBase64Task(getContext()) {
                @Override
                protected void onPostExecute(final String base64Image) {
                    // Loading is cleared before the null check, so the spinner also stops when
                    // encoding fails, and nothing is sent to the page.
                    setLoading(false);

                    if(base64Image == null) return;

                    sendBase64ImageToWebview(base64Image);
                }
            }.execute(imageBitmap);
        }
        else if (requestCode == PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY) {

            // The gallery URI is encoded together with the activity and the battle_results_width
            // dimension, cast to an int.
            new ImageManager.UriToBase64Task(getActivity(), (int) getResources().getDimension(R.dimen.battle_results_width)) {
                @Override
                protected void onPostExecute(String base64Image) {
                    setLoading(false);

                    if(base64Image == null) return;

                    sendBase64ImageToWebview(base64Image);
                }
            }.execute(data.getData());
        }
    }

    public void sendBase64ImageToWebview(String base64Image) {
        // The base64 text is placed between double quotes inside a javascript: URL that calls
        // setPhotoWebCall in the page.
        webView.loadUrl("javascript:setPhotoWebCall(\"" + base64Image + "\");");
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public boolean isRootView() {
        // Follows the host activity: true under HomeWebActivity and false under ProfileActivity.
        return getBaseActivity().isHome();
    }

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public String getAnchor() {
        // Uses the route's anchor when both the route and its anchor are present, and the base
        // anchor otherwise. A route from getMyProfileIntent gives "#unifiedProfileView".
        if(!mRoute.isEmpty()) {
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        }

        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Returns a new map on each call, empty when there is no route. ProfileActivity's route
        // gives {openstandaloneprofile=1}.
        HashMap<String, String> parameters = new HashMap<>();

        if(!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        }

        return parameters;
    }

    @Override
    public boolean isFinishing() {
        // A fragment with no host activity reports itself as finishing.
        if (getBaseActivity() == null) return true;
        return getBaseActivity().isFinishing();
    }

    @Override
    public void handleMilestonesAchieved(DTO rewards, DialogInterface.OnDismissListener listener) {
        // Rewards are dropped without notice when the fragment has no host activity.
        if (getBaseActivity() == null) return;
        getBaseActivity().handleMilestonesAchieved(rewards, listener);
    }
}
