/*
 * Fetches a required string from a JSON object and fails with InvalidConfigurationException when
 * it is absent or empty.
 */
package com.evrinor.videa.module.core.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/** Reads configuration values that must be there. */
public final class ConfigReader
{
    private ConfigReader()
    {
    }

    /** @throws InvalidConfigurationException where the key has no text */
    @NonNull
    public static String getRequiredString(@NonNull final JsonObject json, @NonNull final String key) throws InvalidConfigurationException
    {
        final String value = JsonUtils.getString(json, key);
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
        // throw; the message includes the whole object.
        if (TextUtils.isEmpty(value))
        {
            throw new InvalidConfigurationException("Missing required \"" + key + "\" in " + json);
        }
        return value;
    }
}
