/*
 * Maps each channel name to a versioned Firebase topic and keeps the set of subscribed topics both
 * in memory and in AppPreferences, writing the list back after each change. init loads the stored
 * list, drops every old topic when the stored version differs, then subscribes the base channels:
 * user, container and asset updates. subscribe and unsubscribe work on single channels, and clear
 * resets everything to the base channels. The static methods build and post local notifications on
 * a shared default channel id.
 */
package com.fennenor.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.storage.AppPreferences;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps Firebase topic subscriptions in step with a list persisted in AppPreferences. Topic names
 * carry the app version as a prefix, so a version change moves to a fresh set of topics. The
 * list's changes are synchronized: two logouts may clear it at once from io threads.
 */
public class PushNotificationsUtil {

    private static final String TAG = "PushNotificationsUtil";

    private final FirebaseMessaging mFirebaseMessaging;
    /**
     * Topic names here are already versioned and substituted, so they can go straight to Firebase.
     */
    private final List<String> mSubscribedChannels;

    private final String mVersion;
    private final AppPreferences mAppPreferences;

    /**
     * @param version The version of the application.
     * @param appPreferences AppPreferences instance
     * @param firebaseMessaging FirebaseMessaging instance
     */
    public PushNotificationsUtil(String version, AppPreferences appPreferences, FirebaseMessaging firebaseMessaging) {
        mVersion = version;
        mAppPreferences = appPreferences;
        mFirebaseMessaging = firebaseMessaging;
        mSubscribedChannels = new ArrayList<>();
    }

    /**
     * Init the util by loading the subscribed channels and subscribing to basic channels.
     */
    public synchronized void init() {
        // clear() already subscribes the base channels, so on a version change they are subscribed
        // twice; the contains check keeps the list free of duplicates, but Firebase receives the
        // calls again.
        mSubscribedChannels.clear();
        mSubscribedChannels.addAll(mAppPreferences.getSubscribedChannels());

        if (!mAppPreferences.getPushNotificationsVersion().equals(mVersion)) {
            clear();
            mAppPreferences.setPushNotificationsVersion(mVersion);
        }

        subscribeUser();
        subscribe(SeiMaisApplication.getInstance().getContainerToken());
        subscribeAssetsUpdate();
    }

    /**
     * Same as init(), but clear set to true forces the unsubscribe and reset even when the stored
     * version matches.
     */
    public void init(boolean clear) {
        mSubscribedChannels.clear();
        mSubscribedChannels.addAll(mAppPreferences.getSubscribedChannels());

        if (clear || !mAppPreferences.getPushNotificationsVersion().equals(mVersion)) {
            clear();
            mAppPreferences.setPushNotificationsVersion(mVersion);
        }

        subscribeUser();
        subscribe(SeiMaisApplication.getInstance().getContainerToken());
        subscribeAssetsUpdate();
    }

    private void subscribeAssetsUpdate() {
        // For container token abc the channel is abc-assets-version-update, before the version
        // prefix is added.
        final String channel = SeiMaisApplication.getInstance().getContainerToken() + "-assets-version-update";
        subscribe(channel);
    }

    /**
     * Subscribe to user-specific push notifications.
     */
    public void subscribeUser() {
        // Without an auth token no user topic is subscribed until a call made after a token is
        // stored.
        if (!mAppPreferences.hasAuthToken()) {
            return;
        }

        // For container token abc and auth token xyz the channel is abc-xyz, before versioning.
        final String channel = SeiMaisApplication.getInstance().getContainerToken() + "-" + mAppPreferences.getAuthToken();
        subscribe(channel);
    }

    /**
     * Subscribe to multiple push notification channels.
     * @param channels Channels to subscribe.
     */
    public void subscribe(List<String> channels) {
        // A null list is ignored; each entry goes through the single-channel subscribe and its
        // versioning.
        if (channels == null) {
            return;
        }

        for (String channel : channels) {
            subscribe(channel);
        }
    }

    /**
     * Subscribe to a push notification channel.
     * @param channel Name of the channel.
     */
    public synchronized void subscribe(String channel) {
        // Letters, digits, underscore and whitespace are kept and every other character becomes a
        // dash: version 2.1.0 with channel abc.def gives 2.1.0-abc.def, then 2-1-0-abc-def.
        // Different channels can map to one topic, e.g. abc.def and abc-def, and the list then
        // holds it once.
        String oChannel = (mVersion + "-" + channel).replaceAll("[^\\w\\s]", "-");

        if (!mSubscribedChannels.contains(oChannel)) {
            mSubscribedChannels.add(oChannel);
            mAppPreferences.setSubscribedChannels(mSubscribedChannels);
        }

        // Called even when the topic is already listed, so repeating a subscribe registers the
        // topic with Firebase again without changing the list.
        mFirebaseMessaging.subscribeToTopic(oChannel);
    }

    /**
     * Unsubscribe from a push notification channel.
     * @param channel Name of the channel to unsubscribe.
     */
    public synchronized void unsubscribe(String channel) {
        String oChannel = (mVersion + "-" + channel).replaceAll("[^\\w\\s]", "-");

        // Only listed topics are removed from Firebase; a channel never recorded, or recorded
        // under another version, returns without any call.
        if (!mSubscribedChannels.contains(oChannel)) {
            return;
        }

        mSubscribedChannels.remove(oChannel);
        mAppPreferences.setSubscribedChannels(mSubscribedChannels);

        mFirebaseMessaging.unsubscribeFromTopic(oChannel);
    }

    /**
     * Clears the subscribed channels and subscribes to basic channels.
     */
    public synchronized void clear() {
        for (String oChannel : mSubscribedChannels) {
            // Stored names are already substituted, and substituting again leaves them unchanged
            // because a dash maps to a dash, so this unsubscribes the exact stored topics, old
            // version prefixes included.
            String substitutedChannel = oChannel.replaceAll("[^\\w\\s]", "-");
            mFirebaseMessaging.unsubscribeFromTopic(substitutedChannel);
        }

        mSubscribedChannels.clear();
        mAppPreferences.setSubscribedChannels(mSubscribedChannels);

        // These calls take the same lock again, which Java monitors allow, and leave the base
        // channels as the only entries.
        subscribeUser();
        subscribe(SeiMaisApplication.getInstance().getContainerToken());
        subscribeAssetsUpdate();
    }

    public static void createIntent(Context context, NotificationChannel channel, NotificationCompat.Builder builder, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; creating one whose id already exists is
        // allowed and keeps that channel's importance.
        if (channel != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }

        // Milliseconds cut to int serve as both the notification id and the PendingIntent request
        // code, so each post gets its own entry and intent. Two posts in the same millisecond
        // share an id, and the later replaces the earlier.
        final int notificationId = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, builder.build());
    }

    public static void createIntent(Context context, NotificationCompat.Builder builder, Intent intent) {
        // On O and later every notification posted this way goes to the default channel id with
        // high importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = getDefaultChannelId();
            CharSequence name = context.getString(R.string.PUSH_DEFAULT_CHANNEL_DESCRIPTION);

            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            createIntent(context, channel, builder, intent);
        } else {
            createIntent(context, null, builder, intent);
        }
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context, String text) {
        return getNotificationBuilder(context, getDefaultChannelId(), text, null);
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, String text, Bitmap largeBitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // From Lollipop the small icon is tinted with the app highlight colour and a large bitmap
        // is shown when given; older versions use the launcher icon and ignore largeBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(SeiMaisApplication.getInstance().getColorUtil().getHighlightColor());
            if(largeBitmap != null){
                builder.setLargeIcon(largeBitmap);
            }
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The title is the stored container name. BigTextStyle shows the full text when expanded,
        // and auto-cancel removes the notification once it is tapped.
        builder.setContentTitle(SeiMaisApplication.getInstance().getAppPreferences().getContainerName());
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setAutoCancel(true);
        builder.setChannelId(channelId);

        return builder;
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context, String text, Bitmap largeBitmap) {
        return getNotificationBuilder(context, getDefaultChannelId(), text,largeBitmap);
    }

    /**
     * Shared by the builders and by the channel created in createIntent, so notifications built
     * here land in the channel created there.
     */
    private static String getDefaultChannelId(){
        return "default";
    }
}
