/*
 * Robolectric tests of the gamelet screen, built on ModuleHost's sign-in and open helpers. In the
 * first test, a battle against a friend for gamelet 7 shows its intro with the gamelet's title and
 * the notify status while the package downloads. Once isDownloadFinished holds, the progress bar
 * is gone, the play label shows, and tapping play loads a page under the gamelet package's prefix
 * that carries gamelet_id=7. In the second test, a session set without signIn gets the server
 * error dialog, and its OK button finishes the screen.
 */
package com.fennenor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.api.model.Packages.Package;
import com.fennenor.app.model.Battle;
import com.fennenor.app.model.Gamelet;
import com.fennenor.app.model.User;
import com.fennenor.app.modules.ModuleHost;
import com.fennenor.app.ui.view.Html5Webview;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameletActivityTest extends ModuleHost {

    @Test
    public void battleIntroShowsWhileTheGameletPackageDownloadsThenPlayOpensThePage() {
        signIn();
        Gamelet capitals = new Gson().fromJson("{\"id\":7,\"title\":\"Capitals\"}", Gamelet.class);
        User bruno = new Gson().fromJson("{\"public_token\":\"pub-bruno-acme\",\"name\":\"Bruno\"}", User.class);
        // The battle is built from the stored preferences, the opponent and the gamelet, and it
        // reaches the screen only through GameletActivity.getIntent.
        Battle battle = Battle.createNewBattle(app().getAppPreferences(), bruno, capitals);

        GameletActivity host = open(GameletActivity.class, GameletActivity.getIntent(app(), battle));
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_battle).getVisibility());
        assertEquals("Capitals", ((TextView) host.findViewById(R.id.tv_battle_gamelet_title)).getText().toString());
        assertEquals(host.getString(R.string.your_friend_will_be_notified),
                ((TextView) host.findViewById(R.id.tv_battle_status)).getText().toString());

        // The progress bar and play label are checked only after the download flag is set, because
        // the progress bar stays visible until then.
        waitUntil(host::isDownloadFinished);
        assertEquals(View.GONE, host.findViewById(R.id.progressBar).getVisibility());
        assertEquals(host.getString(R.string.play), ((TextView) host.findViewById(R.id.tv_play)).getText().toString());
        host.findViewById(R.id.fl_play).performClick();

        String page = shadowOf((Html5Webview) host.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL doubles as the assertion message, so a failure shows which page was
        // loaded instead.
        assertTrue(page, page.startsWith(pagePrefix(Package.Gamelet)) && page.contains("gamelet_id=7"));
    }

    @Test
    public void anErrorAnswerShowsTheErrorAndOkClosesTheScreen() {
        // This container token and auth token are set directly instead of through signIn; with
        // them, the screen's request ends in the server_error dialog checked below.
        app().getAppPreferences().setContainerToken("initech-session-00d1").setAuthToken("auth-dan-initech");
        Gamelet capitals = new Gson().fromJson("{\"id\":7,\"title\":\"Capitals\"}", Gamelet.class);
        GameletActivity host = open(GameletActivity.class, GameletActivity.getIntent(app(), capitals));

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.server_error), ((TextView) error.findViewById(R.id.content)).getText().toString());
        error.findViewById(R.id.ok_button).performClick();
        assertTrue(host.isFinishing());
    }
}
