package com.evrinor.videa.module.core.offlinedownloads;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.videoplayers.StreamingTypes;

/**
 * Contains the core information used by a module to identify an item wishing to
 * be (or currently being) downloaded.
 */
public final class OfflineItem implements Parcelable
{
    /**
     * Collects string fields in a Bundle. build() throws unless uid, title, source URI, MIME type
     * and from-UI-config have all been set through setField.
     */
    public static final class Builder
    {
        private final Bundle data = new Bundle();
        private final Bundle customFields = new Bundle();

        /**
         * A later call with the same key overwrites the earlier value. Returns this builder for
         * chaining.
         */
        public final Builder setField(@NonNull String key, @NonNull String value)
        {
            this.data.putString(key, value);

            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public final OfflineItem build()
        {
            // The custom-fields bundle is always attached here, so a built item never fails on
            // that check. Only the five required strings can make build() throw.
            this.data.putBundle(KEY_SET_CUSTOM_FIELDS, this.customFields);

            return new OfflineItem(this.data);
        }
    }

    private final String tag = Logger.getTag(this);

    public static final String KEY_UID = "OfflineItem.KEY_UID";
    public static final String KEY_TITLE = "OfflineItem.KEY_TITLE";
    @SuppressWarnings("WeakerAccess") //(used by a builder)
    public static final String KEY_SOURCE_URI = "OfflineItem.KEY_SOURCE_URI";
    @SuppressWarnings("WeakerAccess") //(used by a builder)
    public static final String KEY_MIME_TYPE = "OfflineItem.KEY_MIME_TYPE";
    @SuppressWarnings("WeakerAccess") //(used by a builder)
    public static final String KEY_FROM_UI_CONFIG = "OfflineItem.KEY_FROM_UI_CONFIG";
    private static final String KEY_SET_CUSTOM_FIELDS = "OfflineItem.KEY_SET_CUSTOM_FIELDS";
    private final Bundle data;
    private final Bundle customFields;

    /**
     * Every path in, from the builder or from a parcel, goes through this check. So every instance
     * holds all required fields.
     */
    private OfflineItem(@NonNull Bundle data)
    {
        if(!OfflineItem.isValid(data))
        {
            throw new IllegalArgumentException("Could not verify valid values in bundle!");
        }

        this.data = data;
        // Cannot be null here, because isValid has just checked it.
        this.customFields = this.data.getBundle(KEY_SET_CUSTOM_FIELDS);
    }

    /**
     * True only when the custom-fields bundle and all five required strings are non-null. An empty
     * string still counts as present.
     */
    private static boolean isValid(Bundle data)
    {
        return data.getBundle(KEY_SET_CUSTOM_FIELDS) != null &&
                data.getString(KEY_UID) != null &&
                data.getString(KEY_TITLE) != null &&
                data.getString(KEY_SOURCE_URI) != null &&
                data.getString(KEY_MIME_TYPE) != null &&
                data.getString(KEY_FROM_UI_CONFIG) != null;
    }

    /**
     * Gets the value for the given key or returns null if such a value cannot be found.
     *
     * @param key The key associated with the value to retrieve.
     * @return The value retrieved or null.
     */
    public final String getValue(@NonNull final String key)
    {
        return this.getValueOrNull(key);
    }

    /**
     * Gets the value for the given key or returns null if such a value cannot be found.
     *
     * @param key The key associated with the value to retrieve.
     * @return The value retrieved or null.
     */
    @Nullable
    public final String getValueOrNull(@NonNull final String key)
    {
        return this.getValueOrDefault(key, null);
    }

    /**
     * Gets the value for the given key or returns the default value provided if such a value cannot be found.
     *
     * @param key The key associated with the value to retrieve.
     * @param defaultValue An optional default value to return if the key could not be used to locate a value.
     * @return The value retrieved.
     */
    public final String getValueOrDefault(@NonNull final String key, final String defaultValue)
    {
        // Returns defaultValue when the key is absent or mapped to null. Keys stored inside the
        // custom-fields bundle are not reachable through this lookup.
        return this.data.getString(key, defaultValue);
    }

    //region - Parcelable

    private OfflineItem(Parcel in)
    {
        // Unparcelling uses the validating constructor, so a parcel missing a required field
        // throws IllegalArgumentException here.
        this(in.readBundle(OfflineItem.class.getClassLoader()));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Only the bundle is written; the custom fields travel inside it under their own key.
        dest.writeBundle(this.data);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public static final Creator<OfflineItem> CREATOR = new Creator<OfflineItem>()
    {
        @Override
        public final OfflineItem createFromParcel(Parcel in)
        {
            return new OfflineItem(in);
        }

        @Override
        public final OfflineItem[] newArray(int size)
        {
            return new OfflineItem[size];
        }
    };

    //endregion

    @SuppressWarnings("WeakerAccess")
    public static final class State implements Parcelable
    {
        private final int status;
        private final Uri uri;
        private final StreamingTypes playerType;
        private final long timeMillis;
        private final float progress;

        public final Uri getUri()
        {
            return this.uri;
        }

        public final StreamingTypes getPlayerType()
        {
            return this.playerType;
        }

        public final float getProgress()
        {
            return this.progress;
        }

        /**
         * Statuses 3 and 4 count as errors and 0, 1, 2 and 5 do not. Any other value throws
         * instead of being guessed.
         */
        public final boolean isErrored()
        {
            switch (this.status)
            {
                case 0:
                case 1:
                case 2:
                case 5:
                    return false;
                case 3:
                case 4:
                    return true;
                default:
                    throw new RuntimeException("Unhandled offline provider state: " + status);
            }
        }

        /**
         * Only statuses 1 and 2 count as downloading. An unknown status throws, the same as in
         * isErrored.
         */
        public final boolean isDownloading()
        {
            switch (this.status)
            {
                case 1:
                case 2:
                    return true;
                case 0:
                case 3:
                case 4:
                case 5:
                    return false;
                default:
                    throw new RuntimeException("Unhandled offline provider state: " + status);
            }
        }

        /**
         * @param status 1 and 2 downloading, 3 and 4 failed; 0 and 5 neither
         */
        public State(final int status, @Nullable final Uri uri, @Nullable final StreamingTypes playerType, final long timeMillis, final float progress)
        {
            this.status = status;
            this.uri = uri;
            this.playerType = playerType;
            this.timeMillis = timeMillis;
            this.progress = progress;
        }

        //region - Parcelable

        protected State(Parcel in)
        {
            this.status = in.readInt();
            // Each nullable field is preceded by a presence byte, 1 for present and 0 for absent.
            // The order status, uri, player type, time, progress must match writeToParcel exactly.
            if(in.readByte() == (byte) 1)
            {
                this.uri = Uri.parse(in.readString());
            }
            else
            {
                this.uri = null;
            }
            if(in.readByte() == (byte) 1)
            {
                // Relies on fromString accepting what toString wrote in writeToParcel.
                this.playerType = StreamingTypes.fromString(in.readString());
            }
            else
            {
                this.playerType = null;
            }
            this.timeMillis = in.readLong();
            this.progress = in.readFloat();
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(this.status);
            if(this.uri != null)
            {
                dest.writeByte((byte) 1);
                dest.writeString(this.uri.toString());
            }
            else
            {
                dest.writeByte((byte) 0);
            }
            if(this.playerType != null)
            {
                dest.writeByte((byte) 1);
                dest.writeString(this.playerType.toString());
            }
            else
            {
                dest.writeByte((byte) 0);
            }
            dest.writeLong(this.timeMillis);
            dest.writeFloat(this.progress);
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        public static final Creator<State> CREATOR = new Creator<State>()
        {
            @Override
            public final State createFromParcel(Parcel in)
            {
                return new State(in);
            }

            @Override
            public final State[] newArray(int size)
            {
                return new State[size];
            }
        };

        //endregion
    }
}
