package com.fennenor.app.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennenor.app.AppHost;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.ui.view.Html5Webview;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Module pages for the module tests: opening a module screen and driving its page.
 */
public abstract class ModuleHost extends AppHost {

    @Before
    public void mediaOnTheHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected static SeiMaisApplication app() {
        return SeiMaisApplication.getInstance();
    }

    /** The page URL that the last module opened loaded as it started (home runs a refresh call on resume). */
    protected static String sPage;

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(activityClass, intent).create().start();
        sPage = screen.get() instanceof BaseWebviewModuleActivity ? lastUrl((BaseWebviewModuleActivity) screen.get()) : null;
        return screen.postCreate(null).resume().visible().get();
    }

    protected static String pagePrefix(Packages.Package pkg) {
        return "file://" + app().getAppAssetsManager().getPackagesPath() + "/" + pkg.name + "/index.html?";
    }

    protected static Html5Webview webView(BaseWebviewModuleActivity activity) {
        return activity.getWebviewModule().webView;
    }

    protected static String lastUrl(BaseWebviewModuleActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page navigates to url; the module's WebViewClient handles it. */
    protected static void page(BaseWebviewModuleActivity activity, String url) {
        shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }
}
