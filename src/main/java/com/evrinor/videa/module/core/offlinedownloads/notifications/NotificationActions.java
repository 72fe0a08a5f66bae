package com.evrinor.videa.module.core.offlinedownloads.notifications;

import android.content.Context;
import android.support.annotation.NonNull;

/** The actions of the offline download notifications: the app's package, a dot, then the type. */
public final class NotificationActions
{
    private NotificationActions()
    {
    }

    @NonNull
    public static String getActionPrefix(@NonNull final Context context)
    {
        return context.getPackageName() + ".";
    }
}
