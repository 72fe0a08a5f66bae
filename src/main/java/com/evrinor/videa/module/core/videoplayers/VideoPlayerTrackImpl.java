/*
 * Represents one player track by type, index, language code and display language, and fills in a
 * missing display language from the code when it is built. getDisplayName falls back to a
 * localized unknown string when neither value is available. Equality and hashing cover all four
 * fields. Parceling stores the display language after it has been resolved, so the derivation runs
 * only in the public constructor.
 */
package com.evrinor.videa.module.core.videoplayers;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.utils.LocaleUtils;

import java.util.Objects;

public final class VideoPlayerTrackImpl implements VideoPlayerTrack {

    private final int trackType;
    private final int index;
    @Nullable
    private final String languageCode;
    @Nullable
    private final String displayLanguage;

    public VideoPlayerTrackImpl(final int trackType, final int index, @Nullable final String languageCode, @Nullable final String displayLanguage) {
        this.trackType = trackType;
        this.index = index;
        this.languageCode = languageCode;

        // A display language is derived only when none was given but a code was. The parsed
        // locale's display language is used, or the raw code if that comes back empty, so a code
        // whose locale has no display name still shows as itself.
        if (TextUtils.isEmpty(displayLanguage) && !TextUtils.isEmpty(this.languageCode))
        {
            final String displayLanguageFromLanguage = LocaleUtils.parseLocale(this.languageCode).getDisplayLanguage();
            this.displayLanguage = TextUtils.isEmpty(displayLanguageFromLanguage) ? this.languageCode : displayLanguageFromLanguage;
        }
        else
        {
            // This is either the name the caller supplied, or null or empty when both inputs were
            // empty.
            this.displayLanguage = displayLanguage;
        }

    }

    @Nullable
    @Override
    public final String getLanguageCode() {
        return this.languageCode;
    }

    @NonNull
    @Override
    public final String getDisplayName(@NonNull final Context context) {
        // Empty covers both null and the empty string, so a track built with no code and no name
        // shows the unknown string.
        return TextUtils.isEmpty(this.displayLanguage) ? context.getResources().getString(R.string.unknown) : this.displayLanguage;
    }

    public final int getIndex() {
        return this.index;
    }

    @Override
    public final boolean equals(@Nullable final Object obj) {
        if (obj instanceof VideoPlayerTrackImpl) {
            final VideoPlayerTrackImpl other = (VideoPlayerTrackImpl)obj;

            // TextUtils.equals treats two nulls as equal, so tracks without language data can
            // still match on type and index alone.
            return (
                this.trackType == other.trackType &&
                this.index == other.index &&
                TextUtils.equals(this.languageCode, other.languageCode) &&
                TextUtils.equals(this.displayLanguage, other.displayLanguage)
            );
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.trackType, this.index, this.languageCode, this.displayLanguage);
    }

    @Override
    public final String toString() {
        return "TrackType=" + this.trackType + ", Index=" + this.index + ", LanguageCode=" + this.languageCode + ", DisplayLanguage=" + this.displayLanguage;
    }

    /**
     * Reads fields in the order writeToParcel writes them. No derivation runs here, because the
     * stored display language has already been resolved.
     */
    private VideoPlayerTrackImpl(final Parcel parcel) {
        this.trackType = parcel.readInt();
        this.index = parcel.readInt();
        this.languageCode = parcel.readString();
        this.displayLanguage = parcel.readString();
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.trackType);
        dest.writeInt(this.index);
        dest.writeString(this.languageCode);
        dest.writeString(this.displayLanguage);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    public static final Creator<VideoPlayerTrackImpl> CREATOR = new Creator<VideoPlayerTrackImpl>() {

        @Override
        public VideoPlayerTrackImpl createFromParcel(final Parcel in) {
            return new VideoPlayerTrackImpl(in);
        }

        @Override
        public VideoPlayerTrackImpl[] newArray(final int size) {
            return new VideoPlayerTrackImpl[size];
        }
    };
}
