/*
 * Activity hosting the board games web module; it forwards live push events into the page and
 * switches the page's tabs. A push receiver is registered with the local broadcast manager only
 * while the activity is resumed and is dropped on pause, so this receiver gets nothing while the
 * activity is in the background. Incoming events are mapped by type to fragment methods that run
 * JavaScript, with every string value quoted as a JSON literal first. Routes and section names
 * reuse the attached module fragment when there is one; otherwise a new one is created.
 */
package com.fennenor.app.modules.boardGames.activities;

import android.content.BroadcastReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.boardGames.fragments.BoardGamesModuleFragment;
import com.fennenor.app.modules.boardGames.model.BoardGamesPushMessageEvent;
import com.fennenor.app.modules.boardGames.notifications.BoardGamesPushMessageReceiver;

import org.json.JSONObject;

public class BoardGamesActivity extends BaseWebviewModuleActivity {

    /**
     * These are the section names loadSectionByName recognises. A name outside these four is still
     * recorded, but it changes no tab when the fragment already exists.
     */
    public static final String TAB_PLAY = "tabone";
    public static final String TAB_ME = "tabtwo";
    public static final String TAB_OTHERS = "tabthree";
    public static final String TAB_ACHIEVEMENTS = "tabfour";

    private BroadcastReceiver currentActivityReceiver;
    
    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps exactly one receiver live for each
        // resumed period.
        currentActivityReceiver = new BoardGamesPushMessageReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                currentActivityReceiver,
                BoardGamesPushMessageReceiver.CURRENT_ACTIVITY_RECEIVER_FILTER
        );
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(currentActivityReceiver);
        currentActivityReceiver = null;
        super.onPause();
    }

    /**
     * JSONObject.quote turns each value into an escaped string literal, so quotes inside a value
     * cannot break the script, and a missing key becomes an empty literal. TYPE_MY_TURN has no
     * branch here, so such events are ignored.
     */
    public void onMessagePushMessageReceived(BoardGamesPushMessageEvent event) {
        if (event.getType() == BoardGamesPushMessageEvent.TYPE_NEW_TURN) {
            ((BoardGamesModuleFragment)getWebviewModule()).newTurn(
                    JSONObject.quote(event.getData().get("next_player")),
                    JSONObject.quote(event.getData().get("players")),
                    JSONObject.quote(event.getData().get("board_game_code"))
            );
        } else if (
                event.getType() == BoardGamesPushMessageEvent.TYPE_PLAYER_ADDED ||
                        event.getType() == BoardGamesPushMessageEvent.TYPE_PLAYER_REMOVED
        ){
            ((BoardGamesModuleFragment)getWebviewModule()).playersChanged(
                    JSONObject.quote(event.getData().get("alert")),
                    JSONObject.quote(event.getData().get("players"))
            );
        } else if (event.getType() == BoardGamesPushMessageEvent.TYPE_GAME_STATUS_CHANGED) {
            ((BoardGamesModuleFragment)getWebviewModule()).gameStatusChanged(
                    JSONObject.quote(event.getData().get("alert")),
                    JSONObject.quote(event.getData().get("status"))
            );
        }
    }
   
	@Override
    public void loadRoute(Route route) {
		BoardGamesModuleFragment fragment = (BoardGamesModuleFragment)getWebviewModule();
        // An existing fragment is passed back in rather than replaced; a new one is built only
        // when none is attached yet.
        addWebViewModuleFragment(route, fragment==null ? new BoardGamesModuleFragment() : fragment);
    }

    @Override
    public void loadSectionByName(String sectionName, String... params) {
        // Section data is updated before the fragment check, so it is recorded even when a new
        // fragment is created and the method returns early.
        updateSectionData(sectionName, params);

        BoardGamesModuleFragment moduleFragment = ((BoardGamesModuleFragment)getWebviewModule());
        if (moduleFragment == null) {
            BoardGamesModuleFragment newFragment = (BoardGamesModuleFragment) BoardGamesModuleFragment.newInstance(sectionName, params);
            addWebViewModuleFragment(newFragment);
            return;
        }

        if (sectionName.equals(TAB_PLAY)) {
            moduleFragment.loadTab(TAB_PLAY);
        } else if (sectionName.equals(TAB_ME)) {
            moduleFragment.loadTab(TAB_ME);
        } else if (sectionName.equals(TAB_OTHERS)) {
            moduleFragment.loadTab(TAB_OTHERS);
        } else if (sectionName.equals(TAB_ACHIEVEMENTS)) {
            moduleFragment.loadTab(TAB_ACHIEVEMENTS);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.boardGames);
    }

    @Override
    public String getModuleName() {
        return "BoardGamesModule";
    }

}
