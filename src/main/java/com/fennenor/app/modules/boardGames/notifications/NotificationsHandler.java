package com.fennenor.app.modules.boardGames.notifications;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.modules.boardGames.model.BoardGamesPushMessageEvent;

import java.util.Map;

/**
 * The board-games module's claim on push messages. Its types are forwarded as a local broadcast to
 * the BoardGamesActivity in the foreground, if any; with none, the message is left to the caller.
 */
public class NotificationsHandler {

    private final Context mContext;
    private final int mType;
    private final String mMessageBody;
    private final Map<String, String> mData;

    public NotificationsHandler(Context context, int type, String messageBody, Map<String, String> data) {
        mContext = context;
        mType = type;
        mMessageBody = messageBody;
        mData = data;
    }

    /**
     * True when the type belongs to board games and an open board-games screen received the
     * broadcast; the caller should then not handle it further.
     */
    public boolean isModuleManagedMessage() {
        if (!BoardGamesPushMessageEvent.isValidType(mType)) {
            return false;
        }

        return LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                BoardGamesPushMessageReceiver.getPushMessageEventIntent(mType, mMessageBody, mData));
    }
}
