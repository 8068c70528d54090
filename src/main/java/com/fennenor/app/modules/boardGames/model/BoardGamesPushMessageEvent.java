/*
 * Holds one board games push message: its numeric type, its body text and its string data map.
 * isValidType accepts only the five type codes declared here, 3500 to 3504.
 */
package com.fennenor.app.modules.boardGames.model;

import java.util.Arrays;
import java.util.Map;

public class BoardGamesPushMessageEvent {

    public static final int TYPE_GAME_STATUS_CHANGED = 3500;
    public static final int TYPE_MY_TURN = 3501;
    public static final int TYPE_NEW_TURN = 3502;
    public static final int TYPE_PLAYER_ADDED = 3503;
    public static final int TYPE_PLAYER_REMOVED = 3504;

    private int type;
    private Map<String, String> data;
    private String body;

    public BoardGamesPushMessageEvent(int type, String body, Map<String, String> data) {
        this.type = type;
        this.body = body;
        this.data = data;
    }

    /**
     * The int is boxed to match the Integer list; for example, 3502 passes and 3505 fails.
     */
    public static boolean isValidType(int type) {
        return Arrays.asList(TYPE_GAME_STATUS_CHANGED, TYPE_MY_TURN, TYPE_NEW_TURN, TYPE_PLAYER_ADDED, TYPE_PLAYER_REMOVED).contains(type);
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getBody() {
        return body;
    }

}
