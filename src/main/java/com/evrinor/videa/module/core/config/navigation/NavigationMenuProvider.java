package com.evrinor.videa.module.core.config.navigation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.google.gson.JsonObject;

/** The top menu of a television UI configuration: its {@code "menu"} component, and whether it is {@code "floating"} over the screens. */
public final class NavigationMenuProvider extends NavigationProvider
{
    public NavigationMenuProvider(@NonNull final JsonObject json)
    {
        super(json);
    }

    /** The menu, bound to the binding context, or null where it cannot be made. */
    @Nullable
    public BindableComponent createMenu(@Nullable final Bindable bindingContext)
    {
        return this.createComponent(JsonUtils.getJsonObject(this.json, "menu"), bindingContext);
    }

    public boolean isFloating()
    {
        return JsonUtils.optBoolean(this.json, "floating", false);
    }
}
