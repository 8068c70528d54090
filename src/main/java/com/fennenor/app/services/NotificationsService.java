/*
 * Receives Firebase Cloud Messaging pushes and routes each one by the numeric type in its data
 * payload. getData first flattens a payload nested as a JSON string under "data", and
 * getMessageBody turns the alert into localized text. onMessageReceived then chooses a silent
 * action, the module-owned handler, a plain notification or a battle notification. For battles it
 * posts an event on the main thread, then asynchronously fetches the battle status and the
 * opponent's photo before showing the notification; mPhotoTarget keeps the image callback
 * reachable meanwhile.
 */
package com.fennenor.app.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.events.BattleNotificationEvent;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.fennenor.app.events.RestartRequiredEvent;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.Battle;
import com.fennenor.app.modules.boardGames.notifications.NotificationsHandler;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.rest.dto.BattleStatusResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.PushNotificationsUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsService extends FirebaseMessagingService {

    /**
     * Values of the payload's "type" key that onMessageReceived handles itself; battle types are
     * compared against Battle's constants instead.
     */
    private static final int TYPE_NOTIFICATION_PUSH_MESSAGE = 1000;
    private static final int TYPE_GOAL_REMINDER_PUSH_MESSAGE = 2000;
    private static final int TYPE_ASSETS_UPDATE_MESSAGE = 3000;
    private static final int TYPE_GENERIC_PUSH_MESSAGE = 4000;
    private static final int TYPE_LOGIN_REQUIRED = 5000;
    private static final int TYPE_GROUPS_UPDATED = 6000;
    // Picasso holds its target weakly; kept here until the battle photo has loaded.
    private Target mPhotoTarget;

    /**
     * Returns the payload map unchanged unless it holds a "data" key. In that case the value is
     * parsed as a JSON object and the map's entries are replaced by its top-level keys, so
     * {"data":"{\"type\":\"1000\"}"} becomes {type=1000} and every other original key is dropped.
     * A value that is not a JSON object throws JSONException, and onMessageReceived answers that
     * by ignoring the push.
     */
    private Map<String, String> getData(RemoteMessage remoteMessage) throws JSONException {
        Map<String, String> data = remoteMessage.getData();
        if (!data.containsKey("data")) return data;
        JSONObject itemsObject = new JSONObject(data.get("data"));
        Iterator<?> keys = itemsObject.keys();
        data.clear();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            data.put(key, itemsObject.getString(key));
        }
        return data;
    }

    /**
     * Resolves a string resource by name and fills its placeholders; getIdentifier yields 0 for an
     * unknown name, and then the key itself comes back unformatted. For a resource "%1$s answered"
     * with placeholder "X", the result is "X answered".
     */
    private String format(String localizableKey, String ...placeholders) {
        int id = getResources().getIdentifier(localizableKey, "string", getPackageName());

        if (id == 0) {
            return localizableKey;
        }

        return String.format(getResources().getString(id), placeholders);
    }

    /**
     * Expects alert to be JSON such as {"loc-key":"k","loc-args":["a"]} and formats it through
     * format; an alert that is not JSON, or lacks loc-key or loc-args, lands in the catch.
     */
    private String getMessageBody(Map<String, String> data, RemoteMessage remoteMessage) {
        // An empty string means nothing to display, and the generic and landing paths then skip
        // the notification.
        if (data == null || !data.containsKey("alert")) return "";
        try {
            JSONObject alertObject = new JSONObject(data.get("alert"));
            JSONArray arguments = alertObject.getJSONArray("loc-args");
            String[] placeholders = new String[arguments.length()];

            for (int i = 0; i < arguments.length(); i++) {
                placeholders[i] = arguments.get(i).toString();
            }

            return format(alertObject.get("loc-key").toString(), placeholders);
        } catch (JSONException e) {
            // Falls back to the raw alert text. If the notification part carries a body
            // localization key, it uses that resource instead (the raw alert when the key is
            // unknown), formatted with the notification's localization args.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (remoteMessage.getNotification() == null
                    || remoteMessage.getNotification().getBodyLocalizationKey() == null) {
                return data.get("alert");
            }

            int id = getResources().getIdentifier(remoteMessage.getNotification().getBodyLocalizationKey(), "string", getPackageName());
            String message = data.get("alert");
            if (id != 0) {
                message = getResources().getString(id);
            }

            String[] args = remoteMessage.getNotification().getBodyLocalizationArgs();

            if (args != null && args.length > 0) {
                message = String.format(message, (Object[]) args);
            }
            return message;
        }
    }
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Context ctx = getApplicationContext();
        if (remoteMessage.getData().size() == 0 && remoteMessage.getNotification() == null) return;
        // Notification-only pushes show their body as-is and open the landing screen.
        if (remoteMessage.getData().size() == 0) {
            Intent landingIntent = LandingActivity.getIntent(ctx);
            PushNotificationsUtil.createIntent(
                    ctx,
                    PushNotificationsUtil.getNotificationBuilder(ctx, remoteMessage.getNotification().getBody()),
                    landingIntent);
            return;
        }
        Map<String, String> data;
        try {
            data = getData(remoteMessage);
        } catch (JSONException e) {
            return;
        }
        // Stays -1 when the key is absent and so matches no type here; such pushes reach the
        // module handler and then the battle or landing branch. A non-numeric type makes parseInt
        // throw NumberFormatException.
        int type = -1;
        if (data.containsKey("parsePushId")) return;
        if (data.containsKey("type")) {
            type = Integer.parseInt(data.get("type"));
        }

        // Clears stored app preferences and push state and requests an asset update, showing
        // nothing to the user.
        if (type == TYPE_LOGIN_REQUIRED) {
            SeiMaisApplication.getInstance().getAppPreferences().reset();
            SeiMaisApplication.getInstance().getPushNotificationsUtil().clear();
            EventBus.getDefault().post(new RequireAssetsUpdate());
            return;
        }

        if (type == TYPE_GROUPS_UPDATED) {
            EventBus.getDefault().post(new RestartRequiredEvent());
            return;
        }

        // An update is requested only when the pushed version differs from the stored one.
        if (type == TYPE_ASSETS_UPDATE_MESSAGE) {
            if (!data.get("assetsVersion").equals(SeiMaisApplication.getInstance().getAssetsPreferences().getAssetsVersion())) {
                EventBus.getDefault().post(new RequireAssetsUpdate());
            }
            return;
        }
        // Built only after the silent types have returned, since they need no text.
        final String messageBody = getMessageBody(data, remoteMessage);

        if (type == TYPE_GENERIC_PUSH_MESSAGE) {
            if (messageBody != null && !messageBody.isEmpty()) {
                Intent landingIntent = LandingActivity.getIntent(ctx);
                PushNotificationsUtil.createIntent(
                        ctx,
                        PushNotificationsUtil.getNotificationBuilder(ctx, messageBody),
                        landingIntent);
            }
            return;
        }

        // The module handler gets first claim on the remaining types; when it manages the message,
        // nothing further happens here.
        NotificationsHandler handler = new NotificationsHandler(getApplicationContext(), type, messageBody, data);
        if (handler.isModuleManagedMessage()) return;

        // Only broadcasts a refresh; no system notification is shown.
        if (type == TYPE_NOTIFICATION_PUSH_MESSAGE) {
            handleNotificationsUpdate();
            return;
        }

        if (type == TYPE_GOAL_REMINDER_PUSH_MESSAGE) {
            try {
                handleGoalReminderPushMessage(ctx, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Created before the branches so the text-only paths and the status-request failure
        // callback share it.
        final NotificationCompat.Builder builder = PushNotificationsUtil.getNotificationBuilder(ctx, messageBody);
        // Without a battle key, a non-empty body opens the landing screen.
        if (data.get("battle") == null) {
            if (messageBody != null && !messageBody.isEmpty()) {
                Intent landingIntent = LandingActivity.getIntent(ctx);
                PushNotificationsUtil.createIntent(ctx, builder, landingIntent);
            }
            return;
        }
        // Battle pushes are dropped entirely when this feature is off.
        if (!SeiMaisApplication.getInstance().getAppPreferences().getFeatures()
                .hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications)) {
            return;
        }
        // A challenge opens page 1 and an answer opens page 2 of the list; any other type with a
        // battle key keeps a null id and page -1 yet still continues.
        String encodedBattleId = null;
        int battlePage = -1;
        if (type == Battle.BATTLE_NOTIFICATION_TYPE_CHALLENGED) {
            encodedBattleId = data.get("battle");
            battlePage = 1;
        }
        else if (type == Battle.BATTLE_NOTIFICATION_TYPE_ANSWERED) {
            encodedBattleId = data.get("battle");
            battlePage = 2;
        }
        // An open screen offers the battle in a dialog. Pushes arrive on a worker thread and the
        // subscriber builds a dialog, so the event is posted on the main thread.
        final BattleNotificationEvent battleEvent = new BattleNotificationEvent(encodedBattleId, type);
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(battleEvent));
        final Intent notificationIntent = NavigationManager.getIntent(ctx, LearnWebActivity.class, "OPEN_LIST_TYPE",
                String.valueOf(battlePage),
                encodedBattleId
        );
        // Before Lollipop the notification is shown straight away, without looking up the
        // opponent's photo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PushNotificationsUtil.createIntent(
                    ctx,
                    builder,
                    notificationIntent);
            return;
        }

        SeiMaisApplication.getInstance().getApi().getBattleStatus(encodedBattleId, new Callback<BattleStatusResponse>() {
            @Override
            public void success(BattleStatusResponse battleStatusResponse, Response response) {

                // No results means no notification at all for this push.
                if (battleStatusResponse.getResults() == null) return;

                // Picks the opponent's photo: the invited user's when the current user's token
                // matches the inviter, otherwise the inviter's.
                String photoURL = battleStatusResponse.getResults().invited.getPhoto_url();
                String attachedPhotoURL = battleStatusResponse.isInviter(SeiMaisApplication.getInstance().getAppPreferences().getPublicToken())
                        ? photoURL
                        : battleStatusResponse.getResults().inviter.getPhoto_url();
                attachedPhotoURL = ImageManager.getAbsolutePhotoUrl(attachedPhotoURL);
                // Storing it in the field replaces any earlier target, so only the latest photo
                // load stays referenced.
                Target target = mPhotoTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        // Builds a fresh builder that carries the loaded bitmap alongside the same
                        // text.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        NotificationCompat.Builder builder = PushNotificationsUtil.getNotificationBuilder(ctx, messageBody, bitmap);
                        PushNotificationsUtil.createIntent(ctx, builder, notificationIntent);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {
                    }


                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A failed photo load still shows the text-only notification with the same
                        // battle intent.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        NotificationCompat.Builder builder = PushNotificationsUtil.getNotificationBuilder(ctx, messageBody);
                        PushNotificationsUtil.createIntent(
                                ctx,
                                builder,
                                notificationIntent);
                    }
                };

                ImageManager.getUrlBitmap(
                        ctx,
                        attachedPhotoURL,
                        target
                );
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed status request falls back to the builder prepared before the request.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PushNotificationsUtil.createIntent(
                        ctx,
                        builder,
                        notificationIntent);
            }
        });

    }

    /**
     * Sends an in-process broadcast with action UPDATE_WEBMODULE_TAG, which only receivers
     * registered through LocalBroadcastManager for that action get.
     */
    private void handleNotificationsUpdate() {
        Intent notificationsIntent = new Intent("UPDATE_WEBMODULE_TAG");
        LocalBroadcastManager.getInstance(this).sendBroadcast(notificationsIntent);
    }

    /**
     * Shows a fixed reminder text from resources, ignoring the pushed body, and opens the goal
     * details page for the pushed goal_id.
     */
    private void handleGoalReminderPushMessage(Context ctx, Map<String, String> data) throws JSONException {
        PushNotificationsUtil.createIntent(ctx,
                PushNotificationsUtil.getNotificationBuilder(ctx, ctx.getString(R.string.TYPE_GOAL_REMINDER_PUSH_MESSAGE)),
                NavigationManager.getIntent(ctx, GoalsActivity.class,
                "GOALS_GOAL_DETAILS_PAGE",
                data.get("goal_id")));
    }

}
