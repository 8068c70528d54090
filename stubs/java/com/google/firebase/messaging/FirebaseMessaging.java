// Stand-in for com.google.firebase.messaging.FirebaseMessaging: Firebase cannot start here (no
// Firebase project), so topic subscriptions are kept in memory and logged.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    /**
     * Completes at once with no server call, unlike FirebaseMessaging, whose task finishes only
     * after FCM confirms the subscription.
     */
    public Task<Void> subscribeToTopic(String topic) {
        mTopics.add(topic);
        Log.i(TAG, "Subscribed to " + topic + "; topics " + mTopics);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
        Log.i(TAG, "Unsubscribed from " + topic + "; topics " + mTopics);
        return Tasks.forResult(null);
    }
}
