/*
 * Carries push-message events to the board games screen as broadcasts. The static factory wraps a
 * type, body and data map in a BoardGamesPushMessageEvent and serialises it to JSON under a fixed
 * extra key. It sends the intent with the action that CURRENT_ACTIVITY_RECEIVER_FILTER matches. A
 * receiver built with the activity parses that same key in onReceive and passes the event to the
 * activity, so the factory and onReceive must keep the key and action in step.
 */
package com.fennenor.app.modules.boardGames.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.boardGames.model.BoardGamesPushMessageEvent;
import com.google.gson.Gson;

import java.util.Map;

public class BoardGamesPushMessageReceiver extends BroadcastReceiver {
    public static final String CURRENT_ACTIVITY_ACTION = "current.activity.action";
    public static final IntentFilter CURRENT_ACTIVITY_RECEIVER_FILTER = new IntentFilter(CURRENT_ACTIVITY_ACTION);
    private static final String TAG = BoardGamesPushMessageEvent.class.getSimpleName();

    /**
     * Every event this receiver gets is handed to this activity, set once in the constructor.
     */
    private BoardGamesActivity boardGamesActivity;

    public static Intent getPushMessageEventIntent (int type, String body, Map<String, String> data) {
        BoardGamesPushMessageEvent event = new BoardGamesPushMessageEvent(type, body, data);
        Intent intent = new Intent(CURRENT_ACTIVITY_ACTION);
        // The event goes as a JSON string, so any field Gson can serialise survives the trip and
        // onReceive rebuilds it with the same class.
        intent.putExtra("BoardGamesPushMessageEvent", new Gson().toJson(event));
        return intent;
    }

    public BoardGamesPushMessageReceiver(BoardGamesActivity activity) {
        this.boardGamesActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reverses the factory: reads the "BoardGamesPushMessageEvent" string extra and parses it
        // back into the event type.
        BoardGamesPushMessageEvent event = new Gson().fromJson(intent.getExtras().getString("BoardGamesPushMessageEvent"), BoardGamesPushMessageEvent.class);
        boardGamesActivity.onMessagePushMessageReceived(event);
    }
}
