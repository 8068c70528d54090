package com.fennenor.app.events;

/**
 * A battle push received while the app is open. The type is one of
 * Battle.BATTLE_NOTIFICATION_TYPE_CHALLENGED (0) or BATTLE_NOTIFICATION_TYPE_ANSWERED (1).
 */
public class BattleNotificationEvent {

    private final String mBattleToken;
    private final int mType;

    public BattleNotificationEvent(String battleToken, int type) {
        mBattleToken = battleToken;
        mType = type;
    }

    public String getBattleToken() {
        return mBattleToken;
    }

    public int getType() {
        return mType;
    }
}
