package com.evrinor.videa.module.core.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.StringBindable;
import com.google.gson.JsonObject;

/**
 * How the app searches, from the configuration's {@code "search"}: the {@code "resultsScreen"}
 * bound to the query ({@code model.query}), and whether typing searches by itself
 * ({@code "implicit"}) once the query has {@code "minimumLength"} characters and no key was typed
 * for {@code "delay"} ms.
 */
public final class SearchProvider
{
    private static final String QUERY = "query";

    private final JsonObject json;

    public SearchProvider(@NonNull final JsonObject json)
    {
        this.json = json;
    }

    /** The data a results screen is bound to: the query, as {@code model.query}. */
    @NonNull
    public static Bindable createQueryBindable(@NonNull final String query)
    {
        return new StringBindable(QUERY, query);
    }

    @Nullable
    public String getResultsTemplate()
    {
        return JsonUtils.getString(this.json, "resultsScreen");
    }

    public boolean isImplicitSearchEnabled()
    {
        return JsonUtils.optBoolean(this.json, "implicit", true);
    }

    public int getMinimumQueryLength()
    {
        return JsonUtils.optInt(this.json, "minimumLength", 2);
    }

    public long getImplicitSearchDelay()
    {
        return JsonUtils.optInt(this.json, "delay", 500);
    }
}
