package com.evrinor.videa.module.core.challenges.models;

import android.support.annotation.Nullable;

/** What the user is asked to confirm before an action goes on: a title and a message. */
public interface Challenge
{
    @Nullable
    String getTitle();

    @Nullable
    String getMessage();
}
