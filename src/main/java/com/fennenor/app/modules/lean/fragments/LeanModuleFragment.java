/*
 * Shows the lean web page in a WebView and connects it to native photo capture. getParameters
 * builds the values sent with the page: a standalone flag, a tutorial flag that is "1" only until
 * the first load, and any route parameters. The web view client's parameter handler forwards
 * "leanapp" to the host activity and opens the photo dialog on action=getphoto.
 * mPhotoParameterHandler is created in getWebViewClient, so that method has to run before the
 * permission and activity callbacks use it. A camera bitmap or gallery URI is converted to base64
 * on a task and handed to the page's setPhotoWebCall. Tab methods switch tabs through javascript:
 * URLs.
 */
package com.fennenor.app.modules.lean.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.modules.lean.activities.LeanActivity;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;

public class LeanModuleFragment extends WebViewModuleFragment {

    /**
     * Key of the per-module preference that says whether the tutorial is still pending. It is read
     * and cleared in getParameters.
     */
    private static final String PREFS_SHOW_TUTORIAL = "LeanModuleFragment_PREFS_SHOW_TUTORIAL";
    private PhotoParameterHandler mPhotoParameterHandler;

    public static Fragment newInstance(String section, String... params) {
        return newInstance(new LeanModuleFragment(), section, params);
    }

    public boolean isRootView() {
        return false;
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {
        // Every call is routed through this fragment. As a result, permission and activity results
        // come back to its own onRequestPermissionsResult and onActivityResult.
        mPhotoParameterHandler = new PhotoParameterHandler() {
            @Override
            public String getString(int resId) {
                return LeanModuleFragment.this.getString(resId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                LeanModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return LeanModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                LeanModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        ModuleWebViewClient webViewClient = super.getWebViewClient();
        // Runs with the parameters the web view client extracts from the page. The "leanapp" value
        // is passed on only when the host activity is a LeanActivity.
        webViewClient.setExtraParametersHandler(parameters -> {

            if (parameters.containsKey("leanapp")) {
                if(getBaseActivity() instanceof LeanActivity) {
                    ((LeanActivity) getBaseActivity()).setLeanApp(parameters.get("leanapp"));
                }
            }

            // The loop covers only the key "action". A value of "getphoto", in any letter case,
            // opens the take-photo dialog.
            for (String key : new String[]{"action"})
                if (parameters.containsKey(key) && parameters.get(key).equalsIgnoreCase("getphoto"))
                    mPhotoParameterHandler.showTakePhotoDialog();
        });

        return webViewClient;
    }

    @Override
    public String getAnchor() {
        // An anchor on the route wins. With no route, the activity-logs tab uses a fixed anchor
        // and every other case uses the base anchor. Example: no route and mSection "tabthree"
        // gives "#searchUserPage".
        if(!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        }else if(mSection.equals(LeanActivity.TAB_LOGS)) return "#searchUserPage";
        return super.getAnchor();
    }

    public String getActionBarTitle() {
        return getString(R.string.lean);
    }

    @Override
    public void showTutorial(){
        // Each javascript: URL runs the named function inside the currently loaded page. Nothing
        // happens in the page if it does not define that function.
        webView.loadUrl("javascript:showTutorial()");
    }

    public void loadTabHome(){
        webView.loadUrl("javascript:changeToTab('tabone')");
    }

    public void loadTabPlay(){
        webView.loadUrl("javascript:changeToTab('tabtwo')");
    }

    public void loadTabActivityLogs() {
        webView.loadUrl("javascript:changeToTab('tabthree')");
    }

    public void loadTabRanking() {
        webView.loadUrl("javascript:changeToTab('tabfour')");
    }



    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();

        // "1" when the app runs as a single module, "0" otherwise.
        parameters.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        // The tutorial is shown only the first time; afterwards the preference is stored as false
        Optional<Boolean> showTutorial = mPreferences.getModuleInstanceBooleanPreference(PREFS_SHOW_TUTORIAL);
        // An absent preference counts as true. The first call therefore sends "1" and stores
        // false, and later calls send "0".
        if (showTutorial.isEmpty() || showTutorial.get()) {
            parameters.put("showTutorial", "1");
            mPreferences.setModuleInstanceBooleanPreference(PREFS_SHOW_TUTORIAL, false);
        } else {
            parameters.put("showTutorial", "0");
        }


        if (!mRoute.isEmpty())
        {
            // Route parameters are added last, so a route key "standalone" or "showTutorial"
            // replaces the value computed above.
            parameters.putAll(mRoute.get().getParameters());
        }

        return parameters;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For either request, a grant in the first result starts the camera or the gallery. A
        // denial or an empty result array shows an error dialog instead.
        if (mPhotoParameterHandler.isCameraPermission(requestCode)) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchTakePictureIntent();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.camera_permission_required_to_take_pictures));
            }
        } else if (mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchPickPictureFromGallery();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled results and unrelated request codes return before setLoading, so the loading
        // state stays unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (!(requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO || requestCode == PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY))
            return;

        // The loading state stays on until a task's onPostExecute clears it. A null base64 clears
        // it but sends nothing to the page.
        setLoading(true);

        if (requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
            // The camera result is read as a Bitmap from the intent extras under the key "data".
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            new ImageManager.BitmapToBase64Task(getContext()) {
                @Override
                protected void onPostExecute(final String base64) {
                    setLoading(false);
                    if (base64 == null) {
                        return;
                    }
                    sendBase64ImageToWebview(base64);
                }
            }.execute(bitmap);
        } else {
            // The task receives the pixel value of R.dimen.battle_results_width, cast to int,
            // together with the picked image URI.
            new ImageManager.UriToBase64Task(getActivity(), (int) getResources().getDimension(R.dimen.battle_results_width)) {
                @Override
                protected void onPostExecute(String base64) {
                    setLoading(false);
                    if (base64 == null) {
                        return;
                    }

                    sendBase64ImageToWebview(base64);
                }
            }.execute(data.getData());
        }
    }

    public void sendBase64ImageToWebview(String base64) {
        // The base64 text is placed inside a double-quoted JavaScript string argument.
        webView.loadUrl("javascript:setPhotoWebCall(\""+ base64 + "\");");
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    /**
     * Returned by getModuleName. LeanActivity reports its own "LeanModule" name separately.
     */
    public static final String MODULE_NAME = "lean";




}
