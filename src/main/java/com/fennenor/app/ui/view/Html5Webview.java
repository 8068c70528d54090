/*
 * WebView set up to run a locally stored HTML5 package. Each constructor calls init, which clears
 * the cache, makes the background transparent, and enables JavaScript, DOM storage and file-URL
 * access. loadApp installs the caller's client, merges the web package manager's base parameters
 * into the query, and loads the package's index.html as a file URL. If that file is absent, it
 * logs an analytics event, passes null to setCached for the path and posts an assets-update event
 * instead of loading.
 */
package com.fennenor.app.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Html5Webview extends WebView {

    public Html5Webview(Context context) {
        super(context);

        init();
    }

    public Html5Webview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public Html5Webview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Html5Webview(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    public void loadApp(WebViewClient webViewClient, String path, HashMap<String, String> params, String hash) {
        setWebViewClient(webViewClient);

        // A caller's map is changed in place, and base parameters overwrite caller entries that
        // share a key.
        if (params == null) {
            params = SeiMaisApplication.getInstance().getWebPackageManager().getBaseParameters();
        } else {
            params.putAll(SeiMaisApplication.getInstance().getWebPackageManager().getBaseParameters());
        }

        String queryUrl = urlEncodeUTF8(params);
        // The hash is appended as given, with no separator added: "#/home" after "a=1" yields
        // "a=1#/home".
        if (hash != null)
            queryUrl = queryUrl + hash;

        File file = new File(SeiMaisApplication.getInstance().getWebPackageManager().getBasePath(path) + "/index.html");
        if (!file.exists()) {
            Bundle bundle = new Bundle();
            bundle.putString("file_path", file.getAbsolutePath());
            bundle.putString("assets_version", SeiMaisApplication.getInstance().getAssetsPreferences().getAssetsVersion());
            FirebaseAnalytics.getInstance(getContext()).logEvent("web_url_not_found", bundle);
            SeiMaisApplication.getInstance().getWebPackageManager().setCached(path, null);
            EventBus.getDefault().post(new RequireAssetsUpdate());
            return;
        }

        final String url = "file://" + SeiMaisApplication.getInstance().getWebPackageManager().getBasePath(path) + "/index.html?" + queryUrl;
        loadUrl(url);
    }

    public void loadApp(WebViewClient webViewClient, String path, HashMap<String, String> params) {
        loadApp(webViewClient, path, params, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Passing true also clears disk-cached files, not just memory.
        clearCache(true);
        // Transparent, letting the views behind show through.
        setBackgroundColor(Color.TRANSPARENT);
        setWebChromeClient(new WebChromeClient());
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Scripts on file URLs may read other file URLs, but not content from other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(true);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    private String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Joins entries as key=value pairs, each side URL-encoded, separated by "&", in the map's
     * iteration order; {name=a b} gives "name=a+b".
     */
    private String urlEncodeUTF8(Map<?,?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?,?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            if (entry.getValue() == null || entry.getKey() == null)
                continue;

            sb.append(String.format("%s=%s",
                    urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())
            ));
        }
        return sb.toString();
    }

}
