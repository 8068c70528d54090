/*
 * Tests the calls between module web pages and device features: photo from the camera or gallery,
 * GPS position, QR scan, fullscreen video and push channels. Each test opens a signed-in module
 * through openModule and triggers an action by passing a "seimaiscall:" URL to page. Screens
 * started for a result are answered through startedFor, grant and answer, and the test then checks
 * the javascript URL that lastUrl shows. Where a permission prompt appears, it is answered before
 * the result of the screen it guards.
 */
package com.fennenor.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import com.fennenor.app.R;
import com.fennenor.app.api.model.Packages.Package;
import com.fennenor.app.components.qrCode.BarcodeCaptureActivity;
import com.fennenor.app.components.ytPlayer.activities.YtPlayerActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.contribute.activities.ContributeActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.services.NotificationsService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

public class DeviceBridgesTest extends ModuleHost {

    /**
     * Signs in with only the given package, then opens the module through NavigationManager's
     * intent, with "tabone" passed as its third argument.
     */
    private static BaseWebviewModuleActivity openModule(Package pkg, Class<? extends BaseWebviewModuleActivity> type) {
        signIn(pkg);
        return open(type, NavigationManager.getIntent(app(), type, "tabone"));
    }

    /** The next screen the activity started for a result. */
    private static Intent startedFor(Activity activity) {
        // Waits because the start for a result may happen after the page call returns.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult consumes the entry, so the next call returns the
        // following start; this is why grant and answer can be chained.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The user allows what the system's permission prompt asks for. */
    private static void grant(Activity activity) {
        // The permission request arrives as a started-for-result intent listing the names. Those
        // names are granted on the shadow app, and a result that echoes them is returned.
        Intent prompt = startedFor(activity);
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app()).grantPermissions(names);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** The screen the page started for a result answers with resultCode and data. */
    private static Intent answer(Activity activity, int resultCode, Intent data) {
        // Returns the answered intent so callers can check which action was started.
        Intent started = startedFor(activity);
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    @Test
    public void photoFromCameraOrGalleryReachesThePageAsBase64() throws Exception {
        // a camera app on the device
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // CATEGORY_DEFAULT is added because implicit activity intents only resolve to filters that
        // include it; without it, no camera app would be found.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // A real 60 by 40 PNG is written so that the gallery answer's file Uri points at an image
        // that can be decoded.
        File picked = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BaseWebviewModuleActivity home = openModule(Package.Home, HomeWebActivity.class);

        // Keeps the last URL so each round can wait for a new one instead of matching the previous
        // round's photo.
        String before = lastUrl(home);
        // Index 0 answers the camera with an 8 by 8 bitmap in the data extra, and index 1 answers
        // the gallery with a file Uri. The indexes line up with the dialog options.
        Intent[] results = {new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)),
                new Intent().setData(Uri.fromFile(picked))};
        for (int option = 0; option < 2; option++) {
            page(home, "seimaiscall:?action=getphoto");
            // Option 0 is the camera and option 1 the gallery, as the action check below confirms.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(option);
            grant(home);
            Intent started = answer(home, Activity.RESULT_OK, results[option]);
            assertEquals(option == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.getAction());
            // Copied into an effectively final local so the lambda can read it.
            String previous = before;
            waitUntil(() -> !lastUrl(home).equals(previous));
            before = lastUrl(home);
            // The page must get setPhotoWebCall with a quoted Base64 string of at least 20
            // characters.
            assertTrue(before, before.matches("javascript:setPhotoWebCall\\(\"[A-Za-z0-9+/=]{20,}\"\\);"));
        }
    }

    @Test
    public void gpsAsksToTurnLocationOnThenSendsThePosition() {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so getgps first asks to turn location on; button1 is the
        // dialog's positive button.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        BaseWebviewModuleActivity contribute = openModule(Package.Contribute, ContributeActivity.class);

        page(contribute, "seimaiscall:?action=getgps");
        ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedFor(contribute).getAction());

        // GPS on with a last known fix of 38.5, -9.25; after the grant the page receives it as
        // "38.5,-9.25".
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.5);
        here.setLongitude(-9.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        page(contribute, "seimaiscall:?contribute=getgps");
        grant(contribute);
        assertEquals("javascript:setGPSWebCall(\"38.5,-9.25\");", lastUrl(contribute));
    }

    @Test
    public void scannedQrCodeReachesTheBoardGamesPage() {
        BaseWebviewModuleActivity games = openModule(Package.BoardGames, BoardGamesActivity.class);

        page(games, "seimaiscall:?action=getqrcode");
        // The scanner is built from the exact intent the page started, and its result is handed
        // back to that same request.
        ShadowActivity.IntentForResult asked = shadowOf(games).getNextStartedActivityForResult();
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, asked.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.barcode_value)).setText("TABLE-9");
        // Clicking scan with a typed value sets the scanner's result, which the page then gets as
        // retrievedQRCode("TABLE-9").
        scanner.findViewById(R.id.barcode_scan).performClick();
        shadowOf(games).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("javascript:retrievedQRCode(\"TABLE-9\");", lastUrl(games));
    }

    @Test
    public void fullscreenVideoReturnsItsPositionToTheLearnPage() throws Exception {
        BaseWebviewModuleActivity learn = openModule(Package.Learn, LearnWebActivity.class);

        // The video data is URL-encoded JSON with time 12; the player's result makes the page seek
        // to 12.
        page(learn, "seimaiscall:?trackYtVideo=" + URLEncoder.encode("{\"videoId\":\"yt-42\",\"time\":12}", "UTF-8"));
        ShadowActivity.IntentForResult asked = shadowOf(learn).getNextStartedActivityForResult();
        YtPlayerActivity player = Robolectric.buildActivity(YtPlayerActivity.class, asked.intent).setup().get();
        player.findViewById(R.id.yt_done).performClick();
        Intent played = shadowOf(player).getResultIntent();
        shadowOf(learn).receiveResult(asked.intent, shadowOf(player).getResultCode(), played);

        assertEquals("javascript:_lrn_GPV.quizVideoPlayer.seekTo('12');_lrn_GPV.updateVideoUI(12, 0);", lastUrl(learn));
    }

    @Test
    public void boardGamesFollowGameChannelsAndPushesReachThePage() {
        BaseWebviewModuleActivity games = openModule(Package.BoardGames, BoardGamesActivity.class);
        // Matched with endsWith because stored channel names can carry a prefix, as the 2-5-0-
        // prefix in the container test does.
        String channel = "acme-session-5f1c-boardGames-games-42";

        // subscrivepushes and unsubscrivepushes add and remove the game 42 channel.
        page(games, "seimaiscall:?subscrivepushes=42");
        assertTrue(app().getAppPreferences().getSubscribedChannels().stream().anyMatch(c -> c.endsWith(channel)));
        page(games, "seimaiscall:?unsubscrivepushes=42");
        assertFalse(app().getAppPreferences().getSubscribedChannels().stream().anyMatch(c -> c.endsWith(channel)));

        // The push service is created directly and given each message, just as a delivered push
        // would be.
        NotificationsService pushes = Robolectric.buildService(NotificationsService.class).create().get();
        // Every bundle carries all the fields, so each type shows which fields it passes on: 3502
        // sends the next player, players and game code; 3504 sends the alert and players; 3500
        // sends the alert and status.
        String[][] cases = {
                {"3502", "javascript:newTurn(\"ana\",\"ana,bruno\",\"g-1\")"},
                {"3504", "javascript:playersChanged(\"Bruno left\",\"ana,bruno\")"},
                {"3500", "javascript:gameStatusChanged(\"Bruno left\",\"over\")"}};
        for (String[] push : cases) {
            Bundle data = new Bundle();
            data.putString("type", push[0]);
            data.putString("alert", "Bruno left");
            data.putString("next_player", "ana");
            data.putString("players", "ana,bruno");
            data.putString("board_game_code", "g-1");
            data.putString("status", "over");
            pushes.onMessageReceived(new RemoteMessage(data));
            waitUntil(() -> push[1].equals(lastUrl(games)));
        }
    }
}
