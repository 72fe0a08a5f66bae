/*
 * Reads one permission entry from the configuration and checks whether the app currently holds it.
 * Entries compare and hash by name alone.
 */
package com.evrinor.videa.module.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.evrinor.commonutilities.JsonUtils;
import com.google.gson.JsonObject;

/**
 * A runtime permission that the configuration asks for: {@code {"name", "required", "dangerous",
 * "deadly"}}. A dangerous one is requested at start; a deadly one cannot be requested at all.
 */
public final class Permission
{
    private final String name;
    private final boolean required;
    private final boolean dangerous;
    private final boolean deadly;

    public Permission(@NonNull final JsonObject json)
    {
        // The name is mandatory: Gson's get returns null for a missing key, so getAsString then
        // throws. Only dangerous defaults to on.
        this.name = json.get("name").getAsString();
        this.required = JsonUtils.optBoolean(json, "required", false);
        this.dangerous = JsonUtils.optBoolean(json, "dangerous", true);
        this.deadly = JsonUtils.optBoolean(json, "deadly", false);
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isRequired()
    {
        return this.required;
    }

    public boolean isDangerous()
    {
        return this.dangerous;
    }

    public boolean isDeadly()
    {
        return this.deadly;
    }

    public boolean isGranted(@NonNull final Context context)
    {
        // Asks the platform on every call, so the answer follows grants and revocations made while
        // the app runs.
        return ContextCompat.checkSelfPermission(context, this.name) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Entries with the same name but different flags are equal, so a hash set keeps only the
        // first one added.
        return obj instanceof Permission && ((Permission) obj).name.equals(this.name);
    }

    @Override
    public int hashCode()
    {
        return this.name.hashCode();
    }

    @Override
    public String toString()
    {
        // For example "android.permission.CAMERA (required)"; an optional entry prints only its
        // name.
        return this.name + (this.required ? " (required)" : "");
    }
}
