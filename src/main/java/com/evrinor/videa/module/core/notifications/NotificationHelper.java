/*
 * Creates Android notification channels from a builder that gathers the string resource ids for
 * the channel's id, name and description, plus its importance and sound. createChannel resolves
 * those resources through the builder's context and registers the channel with the system
 * NotificationManager. It needs API 26 or later, so callers must check the platform version first.
 */
package com.evrinor.videa.module.core.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Creates the app's notification channels. */
public final class NotificationHelper
{
    private NotificationHelper()
    {
    }

    /** Creates, or updates, the channel that the builder describes. */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(@NonNull final NotificationChannelBuilder builder)
    {
        final Context context = builder.context;
        // The id, name and description default to 0, which is not a valid resource id, so
        // getString throws unless setId, setName and setDescription were called.
        final NotificationChannel channel = new NotificationChannel(context.getString(builder.id), context.getString(builder.name), builder.importance);
        channel.setDescription(context.getString(builder.description));
        // Sound defaults to null, and a null sound leaves the channel silent, so setSound must be
        // called for the channel to play one.
        channel.setSound(builder.sound, builder.audioAttributes);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /** A notification channel's id, name and description (as string resources), importance and sound. */
    public static final class NotificationChannelBuilder
    {
        /**
         * Used both to resolve the resource ids and to reach the notification service.
         */
        private final Context context;
        private int id;
        private int name;
        private int description;
        private int importance = NotificationManager.IMPORTANCE_DEFAULT;
        @Nullable private Uri sound;
        @Nullable private AudioAttributes audioAttributes;

        public NotificationChannelBuilder(@NonNull final Context context)
        {
            this.context = context;
        }

        public NotificationChannelBuilder setId(final int id)
        {
            this.id = id;
            return this;
        }

        public NotificationChannelBuilder setName(final int name)
        {
            this.name = name;
            return this;
        }

        public NotificationChannelBuilder setDescription(final int description)
        {
            this.description = description;
            return this;
        }

        public NotificationChannelBuilder setImportance(final int importance)
        {
            this.importance = importance;
            return this;
        }

        public NotificationChannelBuilder setSound(@Nullable final Uri sound, @Nullable final AudioAttributes audioAttributes)
        {
            this.sound = sound;
            this.audioAttributes = audioAttributes;
            return this;
        }
    }
}
