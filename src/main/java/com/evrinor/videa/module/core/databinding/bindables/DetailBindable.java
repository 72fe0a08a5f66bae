/*
 * Exposes the watch-history entry of the asset a binding is bound to. The registered resolver
 * takes the current watch-history provider and the binder's bindable, and looks the entry up by
 * the asset's name. It wraps the provider and the entry in a DetailBindable, and evaluate maps the
 * last part of the path to a field of that entry. When no entry is found, no app.watchHistory path
 * has a value.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.BindingResolverFactory;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.providers.PrefixBindingProvider;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;

/**
 * The watch-history details of the bound asset: {@code app.watchHistory.position} and
 * {@code .duration} (ms), {@code .progress} (0 to 1) and {@code .completed}.
 */
public final class DetailBindable implements BindingValue
{
    private static final String PREFIX = "app.watchHistory";

    /**
     * The entry as found at resolve time; bindings see later progress only after a fresh resolve,
     * which the hub's app.watchHistory notice prompts.
     */
    private final WatchHistoryProvider.WatchHistoryEntry entry;
    private final WatchHistoryProvider provider;

    private DetailBindable(final WatchHistoryProvider provider, final WatchHistoryProvider.WatchHistoryEntry entry)
    {
        this.provider = provider;
        this.entry = entry;
    }

    /** Registers the reading of watch-history details. */
    public static void register()
    {
        DataBinder.register(new PrefixBindingProvider(PREFIX, new BindingResolverFactory.BindingResolver()
        {
            @Override
            public BindingValue resolve(final DataBinder binder, final String field)
            {
                final WatchHistoryProvider provider = ConfigManager.getInstance().getWatchHistoryProvider();
                final Bindable bindable = binder.getState().getBindable();
                // Entries are keyed by getAssetName; a bindable that is not a CMSAsset, or a
                // missing provider, gives no entry.
                final WatchHistoryProvider.WatchHistoryEntry entry = (provider != null && bindable instanceof CMSAsset)
                        ? provider.getEntry(((CMSAsset<?>) bindable).getAssetName()) : null;
                return (entry != null) ? new DetailBindable(provider, entry) : null;
            }
        }, 0));
    }

    @Override
    public String evaluate(final String path)
    {
        // Skips the prefix and its dot, so "app.watchHistory.progress" leaves "progress"; Math.min
        // keeps a shorter path, such as "app.watchHistory" itself, from throwing, and the "" it
        // leaves gives null.
        switch (path.substring(Math.min(path.length(), PREFIX.length() + 1)))
        {
            case "position":
                return String.valueOf(this.entry.getPositionMs());
            case "duration":
                return String.valueOf(this.entry.getDurationMs());
            case "progress":
                return String.valueOf(this.entry.getPercentDone());
            case "completed":
                // Completion is judged by the entry with the provider passed in, the one kept at
                // resolve time.
                return String.valueOf(this.entry.isCompleted(this.provider));
            default:
                return null;
        }
    }
}
