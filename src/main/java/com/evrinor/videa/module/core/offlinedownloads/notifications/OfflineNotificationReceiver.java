package com.evrinor.videa.module.core.offlinedownloads.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.Logger;

/**
 * A {@link BroadcastReceiver} which directs all received intents to the offline download notifications service
 * {@link com.evrinor.videa.module.core.offlinedownloads.notifications.OfflineNotificationService}.
 *
 */
@SuppressWarnings("WeakerAccess)")
public final class OfflineNotificationReceiver extends BroadcastReceiver
{
    private static final String logTag = Logger.getTag(OfflineNotificationReceiver.class);

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.debug(logTag, "onReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]");

        // Re-addresses the same intent, keeping its action and extras, to the service, where
        // onStartCommand handles it.
        intent.setClassName(context, OfflineNotificationService.class.getName());
        try
        {
            // If the start is refused, the failure is only logged and the broadcast is dropped.
            context.startService(intent);
        }
        catch (IllegalStateException ignored)
        {
            // The app may not be considered "active" by the OS, which prevents starting the service.
            Logger.error(OfflineNotificationReceiver.logTag, "Failed to start service; we may not be be considered " +
                    "\"active\" by the OS.", ignored);
        }
    }

    /**
     * Creates a macro {@link Intent} containing the given action.
     *
     *
     * @param context A valid Android {@link Context} reference.
     * @param actionType The action to include in the {@link Intent}.
     * @return The generated macro {@link Intent}.
     */
    static Intent createActionIntent(@NonNull Context context, @NonNull String actionType)
    {
        // The action is the app prefix plus the type. onStartCommand strips the same prefix to get
        // the type back, so both sides must use getActionPrefix.
        Intent actionIntent = new Intent(NotificationActions.getActionPrefix(context) + actionType);
        // Restricts the broadcast to components in this app's package.
        actionIntent.setPackage(context.getPackageName());

        return actionIntent;
    }
}
