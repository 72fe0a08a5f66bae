package com.evrinor.videa.module.core.config.navigation.menus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.ArrayList;
import java.util.List;

/** A screen's options menu. */
public final class NavigationMenu
{
    private final List<NavigationMenuItem> items;
    @Nullable private Listener listener;

    public NavigationMenu(@NonNull final List<NavigationMenuItem> items, @Nullable final Listener listener)
    {
        this.items = new ArrayList<>(items);
        this.listener = listener;
        if (listener != null)
        {
            listener.onMenuChanged(this);
        }
    }

    public boolean hasOptionsMenu()
    {
        return !this.items.isEmpty();
    }

    @NonNull
    public List<NavigationMenuItem> getMenuItems()
    {
        return this.items;
    }

    /** Stops telling the listener of changes. */
    public void release()
    {
        this.listener = null;
    }

    /** Hears a menu change, and says what its items' actions act on. */
    public interface Listener
    {
        void onMenuChanged(NavigationMenu menu);

        /** The component and data the menu's actions act on. */
        Pair<BindableComponent, Bindable> getMenuTarget(NavigationMenu menu);
    }
}
