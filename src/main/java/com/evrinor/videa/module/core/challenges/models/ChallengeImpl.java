/*
 * Holds a fixed title and message, either of which may be null; instances come only from create,
 * since the constructor is private.
 */
package com.evrinor.videa.module.core.challenges.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A challenge of a given title and message. */
public final class ChallengeImpl implements Challenge
{
    @Nullable private final String title;
    @Nullable private final String message;

    private ChallengeImpl(@Nullable final String title, @Nullable final String message)
    {
        this.title = title;
        this.message = message;
    }

    /**
     * Returns a new instance on each call and stores null arguments as given.
     */
    @NonNull
    public static ChallengeImpl create(@Nullable final String title, @Nullable final String message)
    {
        return new ChallengeImpl(title, message);
    }

    @Nullable
    @Override
    public String getTitle()
    {
        return this.title;
    }

    @Nullable
    @Override
    public String getMessage()
    {
        return this.message;
    }
}
