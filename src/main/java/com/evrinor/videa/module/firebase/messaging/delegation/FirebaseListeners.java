/*
 * Turns pushed messages into system notifications. DefaultMessageListener reads a message's data
 * map and creates the notification channel on Android O and later. It then gives the notification
 * a content intent that launches the app with the message's link as an extra. FirebaseDelegate
 * reads that extra back on launch, so KEY_LINK is the contract shared by the two classes.
 */
package com.evrinor.videa.module.firebase.messaging.delegation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.firebase.messaging.MessageListener;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/** The messaging module's own listeners. */
public final class FirebaseListeners
{
    /** The data key of a message's deep link, which the app opens when its notification is tapped. */
    static final String KEY_LINK = "link";
    /**
     * The channel id; the same value creates the channel and builds each notification, so both
     * uses must stay equal.
     */
    private static final String CHANNEL = "messages";

    /**
     * No instances: the class only holds constants and the nested listener.
     */
    private FirebaseListeners()
    {
    }

    /**
     * Shows each message that has a {@code "title"} or {@code "body"} as a notification; tapping it
     * starts the app, which opens the message's {@code "link"}.
     */
    public static final class DefaultMessageListener implements MessageListener
    {
        @Override
        public void onMessageReceived(final Context context, final RemoteMessage message)
        {
            final Map<String, String> data = message.getData();
            // Null and empty count alike, so a message with neither title nor body, such as one
            // carrying only a link, shows nothing.
            if (TextUtils.isEmpty(data.get("title")) && TextUtils.isEmpty(data.get("body")))
            {
                return;
            }
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; creating one whose id already exists does not
            // fail, so this runs on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.messages_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Null when the package has no launcher activity; the notification is still shown, but
            // without a content intent.
            final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // containsKey is true even for a key mapped to null; the extra is then null, which the
            // delegate treats as no link.
            if (launch != null && data.containsKey(KEY_LINK))
            {
                launch.putExtra(KEY_LINK, data.get(KEY_LINK));
            }
            final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(data.get("title"))
                    .setContentText(data.get("body"))
                    .setAutoCancel(true);
            if (launch != null)
            {
                // PendingIntents with matching intents and the same request code are one and the
                // same, and FLAG_UPDATE_CURRENT then replaces its extras with this link.
                // FLAG_IMMUTABLE exists only from API 23.
                notification.setContentIntent(PendingIntent.getActivity(context, message.hashCode(), launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0)));
            }
            // Uses the same hashCode-derived id as the request code; notifying again with an id
            // already shown replaces that notification.
            manager.notify(message.hashCode(), notification.build());
        }
    }
}
