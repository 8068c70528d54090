// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: Firebase cannot start here
// (no Firebase project), so no message arrives by itself; a test delivers one by calling
// onMessageReceived on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
