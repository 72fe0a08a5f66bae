/*
 * Describes a playable track by an optional language code and a non-null display name resolved
 * with a Context.
 */
package com.evrinor.videa.module.core.videoplayers;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface VideoPlayerTrack extends Parcelable {

    @Nullable
    String getLanguageCode();

    @NonNull
    String getDisplayName(@NonNull final Context context);

}
