package com.evrinor.videa.module.core.config.update;

import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.google.gson.JsonObject;

/**
 * Whether this version of the app must or may be updated: the configuration's {@code "update"}
 * gives the {@code "minimumVersion"} and {@code "latestVersion"} codes and the {@code "message"}.
 */
public final class UpdateInfo
{
    /** This version is below the minimum: the user must update. */
    public static final int UPDATE_FORCED = 0;
    /** A newer version is out: the user may update. */
    public static final int UPDATE_OPTIONAL = 1;
    /** No update is needed. */
    public static final int UPDATE_NONE = 2;

    private final int updateType;
    @Nullable private final String message;

    public UpdateInfo(final JsonObject json, final long versionCode)
    {
        final int minimum = JsonUtils.optInt(json, "minimumVersion", 0);
        final int latest = JsonUtils.optInt(json, "latestVersion", 0);
        this.updateType = (versionCode < minimum) ? UPDATE_FORCED : (versionCode < latest) ? UPDATE_OPTIONAL : UPDATE_NONE;
        this.message = JsonUtils.getString(json, "message");
    }

    /** {@link #UPDATE_FORCED}, {@link #UPDATE_OPTIONAL} or {@link #UPDATE_NONE}. */
    public int getUpdateType()
    {
        return this.updateType;
    }

    @Nullable
    public String getMessage()
    {
        return this.message;
    }
}
