/*
 * Checks that the thermometer route from the notifications page starts exactly one
 * ThermometerActivity, and that its page loads the thermometer package and handles loading, learn
 * routing and exit. The page helper feeds a URL to the WebViewClient and then idles the main
 * looper, so work posted by the handler runs before the next assertion.
 */
package com.fennenor.app.components.thermometer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fennenor.app.AppHost;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.components.notifications.activities.NotificationsActivity;
import com.fennenor.app.components.thermometer.activities.ThermometerActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ThermometerActivityTest extends AppHost {

    private static void page(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Runs anything the client posted to the main thread, such as a started activity or a
        // loading change.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void thermometerRouteOpensOneScreenWhosePageRoutesLoadsAndExits() {
        signIn(Packages.Package.Notifications, Packages.Package.Thermometer);
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        page(notifications, "seimaiscall:page?routing=thermometer");
        Intent intent = nextStarted(ThermometerActivity.class);
        // No second start is queued, so a duplicate launch of the thermometer screen would fail
        // here.
        assertNull(shadowOf(SeiMaisApplication.getInstance()).getNextStartedActivity());

        // Built from the intent that was actually started, so the page URL reflects that intent's
        // extras.
        ThermometerActivity thermometer = Robolectric.buildActivity(ThermometerActivity.class, intent).setup().get();
        String url = shadowOf((WebView) thermometer.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/packages/thermometer/index.html?"));
        page(thermometer, "seimaiscall:page?loading=show");
        assertTrue(thermometer.isLoading());
        // routing=learn with opencatalogue=1 starts LearnWebActivity.
        page(thermometer, "seimaiscall:page?routing=learn&opencatalogue=1");
        nextStarted(LearnWebActivity.class);
        page(thermometer, "seimaiscall:page?action=exit");
        assertTrue(thermometer.isFinishing());
    }
}
