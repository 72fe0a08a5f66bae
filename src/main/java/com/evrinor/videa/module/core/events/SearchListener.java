/*
 * A single callback for a search, given the activity it ran in and the query as a Bindable.
 */
package com.evrinor.videa.module.core.events;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.databinding.bindables.Bindable;

/** Hears each search the user runs. */
public interface SearchListener
{
    void onSearch(@NonNull Activity activity, @NonNull Bindable query);
}
