/*
 * Turns a screen's JSON into a GroupComponent with no parent, scrolling by default unless the JSON
 * sets "scroll" itself. Besides the group's content, it keeps the screen id, an optional title,
 * the options it was shown with, a navigation state built from the "navigation" object and a
 * parsed background. loadBackground hands that background straight to the callback, and onDetach
 * releases the group's views.
 */
package com.evrinor.videa.module.core.components.groups.screens;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.groups.BackgroundLoader;
import com.evrinor.videa.module.core.components.groups.GroupComponent;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.views.Background;
import com.evrinor.videa.module.core.views.Backgrounds;
import com.google.gson.JsonObject;

/**
 * A configured screen: a scrolling column of components with its {@code "title"}, its
 * {@code "background"} and its {@code "navigation"}, shown with its options.
 */
public final class ScreenComponent extends GroupComponent implements BackgroundLoader
{
    private final String screenId;
    @Nullable private final String title;
    @Nullable private final Bindable options;
    private final NavigationState navigationState;
    @Nullable private final Background background;

    public ScreenComponent(@NonNull final String screenId, @NonNull final JsonObject json, @Nullable final Bindable options, @Nullable final Bindable bindable)
        throws InvalidConfigurationException
    {
        // The JSON passes through withScrolling before the group reads it, and the null parent
        // makes the screen a root of the tree.
        super(withScrolling(json), null, bindable);
        this.screenId = screenId;
        this.title = JsonUtils.getString(json, "title");
        this.options = options;
        final JsonObject navigation = JsonUtils.getJsonObject(json, "navigation");
        // A missing "navigation" object becomes an empty one, so the navigation state is always
        // built; the title goes along even when it is null.
        this.navigationState = new NavigationState((navigation != null) ? navigation : new JsonObject(), this.title);
        // Whatever Backgrounds.parse returns, null included, is kept; loadBackground passes null
        // on when it is null.
        this.background = Backgrounds.parse(JsonUtils.getJsonObject(json, "background"));
    }

    private static JsonObject withScrolling(final JsonObject json)
    {
        // Only a missing key is filled in, so an explicit "scroll": false is kept. The caller's
        // JSON is copied first and left unchanged: {"title":"Home"} gives a copy with scroll true.
        if (!json.has("scroll"))
        {
            final JsonObject copy = json.deepCopy();
            copy.addProperty("scroll", true);
            return copy;
        }
        return json;
    }

    public String getScreenId()
    {
        return this.screenId;
    }

    /** The screen's configured title, or its id. */
    public String getScreenName()
    {
        // For example, a screen with id "home" and no "title" is named "home".
        return (this.title != null) ? this.title : this.screenId;
    }

    /** The options the screen was shown with, or null. */
    @Nullable
    public Bindable getOptions()
    {
        return this.options;
    }

    /** The source of the screen's actions: the screen itself. */
    @NonNull
    public BindableComponent getActionSource()
    {
        return this;
    }

    @NonNull
    public NavigationState getNavigationState()
    {
        return this.navigationState;
    }

    @Override
    public void loadBackground(@NonNull final Context context, @NonNull final Result.Callback callback, @Nullable final Bindable bindable)
    {
        // Answers at once, on the calling thread; the context and bindable are not used.
        callback.onLoaded((this.background != null) ? this.background.getDrawable() : null);
    }

    /** The screen leaves its fragment: its views are released. */
    public void onDetach(@NonNull final Context context)
    {
        // release also stops the collection observer and makes pending loads stale, so no items
        // are added after detach.
        this.release(context);
    }
}
