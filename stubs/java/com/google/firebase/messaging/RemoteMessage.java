// Stand-in for com.google.firebase.messaging.RemoteMessage: Firebase cannot start here (no
// Firebase project). A message is built from a Bundle as FCM delivers it: the
// "gcm.notification.*" entries make the notification, every other string entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                hasNotification = true;
            } else if (value instanceof String) {
                mData.put(key, (String) value);
            }
        }
        mNotification = hasNotification ? new Notification(bundle) : null;
    }

    /**
     * The data payload; the map is the message's own, so changes to it stay with the message.
     */
    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {

        private final String mBody;
        private final String mBodyLocalizationKey;
        private final String[] mBodyLocalizationArgs;

        /**
         * Reads "gcm.notification.body", "gcm.notification.body_loc_key" and
         * "gcm.notification.body_loc_args" (a JSON array of strings).
         */
        Notification(Bundle bundle) {
            mBody = bundle.getString(NOTIFICATION_PREFIX + "body");
            mBodyLocalizationKey = bundle.getString(NOTIFICATION_PREFIX + "body_loc_key");
            mBodyLocalizationArgs = parseArgs(bundle.getString(NOTIFICATION_PREFIX + "body_loc_args"));
        }

        private static String[] parseArgs(String json) {
            if (json == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(json);
                String[] args = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    args[i] = array.getString(i);
                }
                return args;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getBody() {
            return mBody;
        }

        public String getBodyLocalizationKey() {
            return mBodyLocalizationKey;
        }

        public String[] getBodyLocalizationArgs() {
            return mBodyLocalizationArgs;
        }
    }
}
