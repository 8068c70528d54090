/*
 * Fragment for the board games web module; it supplies the page's start parameters, its anchor and
 * a customised web view client. The client built in getWebViewClient gets an extra parameter
 * handler that subscribes or unsubscribes push channels named from the container token and a page
 * value, and starts a QR scan on the "getqrcode" action. The QR handler created there receives
 * scan results through onActivityResult and passes the decoded value back to the page as a
 * JavaScript call. The activity calls newTurn, playersChanged and gameStatusChanged with arguments
 * already quoted, and these are pasted into the script text unchanged.
 */
package com.fennenor.app.modules.boardGames.fragments;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.QrCodeParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.google.android.gms.vision.barcode.Barcode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BoardGamesModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "board_games";
    public static final String HTML_ACTION = "HTML_ACTION";

    private QrCodeParameterHandler mQrCodeParameterHandler;

    public static Fragment newInstance(String sectionName, String... parameters) {
        return newInstance(new BoardGamesModuleFragment(), sectionName, parameters);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.boardGames);
    }

    @Override
    public String getAnchor() {
        // A route's own anchor takes priority, and when a route is present mSection is never
        // checked. Otherwise only section "tabfour", the achievements tab, maps to a fixed anchor.
        if (!mRoute.isEmpty()) {
            return mRoute.get().getAnchor().isEmpty()?
                    super.getAnchor() : mRoute.get().getAnchor().get();
        }
        if (mSection.equals("tabfour"))
            return "#achievementsTabs";
        return super.getAnchor();
    }

    public void gameStatusChanged(String alert, String status) {
        // Arguments are inserted without further escaping, so callers must pass ready-made
        // literals; for example, alert "\"Hi\"" produces gameStatusChanged("Hi",...).
        webView.loadUrl("javascript:gameStatusChanged("+alert+","+status+")");
    }

    public void newTurn(String alert, String players, String board_game_code) {
        webView.loadUrl("javascript:newTurn("+alert+","+players+","+board_game_code+")");
    }

    public void playersChanged(String alert, String players) {
        webView.loadUrl("javascript:playersChanged("+alert+","+players+")");
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {
        // A new QR handler is created on each call, and onActivityResult uses the most recent one,
        // so this method must have run before a scan result arrives.
        mQrCodeParameterHandler = new QrCodeParameterHandler() {
            @Override
            public void onQrCodeReceived(Barcode qrCode) {
                // the scanned value is passed as an escaped JS string literal
                webView.loadUrl("javascript:retrievedQRCode(" + JSONObject.quote(qrCode.displayValue) + ");");
            }

            @Override
            public void onQrCodeFailed() {

            }

            @Override
            public void onQrCodeInvalidFormat(String status) {

            }

            // These overrides let the handler borrow the fragment's strings, permission requests,
            // context and activity launching.
            @Override
            public String getString(@StringRes int id) {
                return BoardGamesModuleFragment.this.getString(id);
            }

            @Override
            public void requestPermissions(@NonNull String[] permissions, int requestCode) {
                BoardGamesModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Nullable
            @Override
            public Context getContext() {
                return BoardGamesModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BoardGamesModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        ModuleWebViewClient webViewClient = super.getWebViewClient();
        // This is only reached for parameter maps that no earlier key in ModuleWebViewClient
        // matched.
        webViewClient.setExtraParametersHandler(parameters -> {
            if (parameters.containsKey("subscrivepushes")) {
                // With token "T" and value "42", the channel is "T-boardGames-games-42".
                String pushChannel = SeiMaisApplication.getInstance().getContainerToken() + "-boardGames-games-" + parameters.get("subscrivepushes");
                SeiMaisApplication.getInstance().getPushNotificationsUtil().subscribe(pushChannel);
            } else if (parameters.containsKey("unsubscrivepushes")) {
                String pushChannel = SeiMaisApplication.getInstance().getContainerToken() + "-boardGames-games-" + parameters.get("unsubscrivepushes");
                SeiMaisApplication.getInstance().getPushNotificationsUtil().unsubscribe(pushChannel);
            }
            // The subscription keys and the action are checked independently, so one map can both
            // subscribe and request a scan.
            if (!parameters.containsKey("action")) {
                return;
            }
            // Case is ignored here, unlike the exact match used for the base client's actions.
            if (parameters.get("action").equalsIgnoreCase("getqrcode")){
                mQrCodeParameterHandler.dispatchGetQrCode();
            }
        });
        return webViewClient;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        // Every result goes to the QR handler, and the superclass method is not called.
        mQrCodeParameterHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Colors are joined without hashes; for example, two colors give "FF0000,00FF00", and an
        // empty list gives an empty string.
        ArrayList<AppColor> listColors = SeiMaisApplication.getInstance().getColorUtil().getListColors();

        HashMap<String, String> parameters = new HashMap<>();
        String[] colors = new String[listColors.size()];
        for(int i = 0; i < listColors.size(); i++){
            colors[i] = listColors.get(i).getColorWithoutHash();
        }
        parameters.put("listColors",TextUtils.join(",", colors));

        // Route parameters are added after listColors, so a route key with the same name replaces
        // it, and section parameters are skipped whenever a route is present.
        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
            return parameters;
        } else if (mParameters.length == 0) {
            return parameters;
        }

        // Only the first section parameter is used, and only for the HTML_ACTION section.
        if (mSection.equals(HTML_ACTION)) {
            parameters.put("htmlaction", mParameters[0]);
        }

        return parameters;
    }

}
