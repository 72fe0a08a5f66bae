/*
 * Parcelable metadata about the content being played, built from a PlayableAssetInfo: an asset
 * name, a title, a subtitle, a genre field and a duration in milliseconds. ContentInfoImpl copies
 * these values once at construction and parcels them in a fixed order. With no source info, every
 * text field is null and the duration is -1.
 */
package com.evrinor.videa.module.core.videoplayers.ads;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;

import java.util.concurrent.TimeUnit;

public interface ContentInfo extends Parcelable {

    final class ContentInfoImpl implements ContentInfo {

        @Nullable private final String assetId;
        @Nullable private final String contentTitle;
        @Nullable private final String contentSubtitle;
        @Nullable private final String contentGenre;
        /**
         * This is -1 when there was no PlayableAssetInfo; otherwise it holds whatever getDuration
         * reports in milliseconds.
         */
        private final long durationMillis;

        @SuppressLint("Range")
        public ContentInfoImpl(@Nullable final PlayableAssetInfo playableAssetInfo) {
            if (playableAssetInfo != null) {
                final CMSAsset asset = playableAssetInfo.getAsset();

                // The asset can be absent even when the info exists, which leaves assetId null.
                this.assetId = asset == null ? null : asset.getAssetName();
                this.contentTitle = playableAssetInfo.getTitle();
                this.contentSubtitle = playableAssetInfo.getSubTitle();
                // The genre slot is filled from the description, not from a genre value.
                this.contentGenre = playableAssetInfo.getDescription();
                this.durationMillis = playableAssetInfo.getDuration(TimeUnit.MILLISECONDS);
            } else {
                this.assetId = null;
                this.contentTitle = null;
                this.contentSubtitle = null;
                this.contentGenre = null;
                this.durationMillis = -1;
            }
        }

        /**
         * Reads in the same order writeToParcel writes: four strings, then the duration.
         */
        private ContentInfoImpl(@NonNull final Parcel in) {
            this.assetId = in.readString();
            this.contentTitle = in.readString();
            this.contentSubtitle = in.readString();
            this.contentGenre = in.readString();
            this.durationMillis = in.readLong();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            // writeString and readString carry nulls through, so the case with no info survives a
            // round trip.
            dest.writeString(this.assetId);
            dest.writeString(this.contentTitle);
            dest.writeString(this.contentSubtitle);
            dest.writeString(this.contentGenre);
            dest.writeLong(this.durationMillis);
        }

        /**
         * The Parcelable contract requires this to rebuild instances from a Parcel.
         */
        public static final Creator<ContentInfoImpl> CREATOR = new Creator<ContentInfoImpl>() {
            @Override
            public ContentInfoImpl createFromParcel(Parcel in) {
                return new ContentInfoImpl(in);
            }

            @Override
            public ContentInfoImpl[] newArray(int size) {
                return new ContentInfoImpl[size];
            }
        };
    }

}
