/*
 * Stand-in for the app store's billing service, which cannot be had here. It knows the items
 * that the configuration's "iap" lists, and answers unpaid: no purchase completes, and each item's
 * state is the unpaid fallback unless a test's own call sets another.
 */
package com.evrinor.videa.stubs.billing;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.iap.IAPItem;
import com.evrinor.videa.module.core.iap.IAPItemState;
import com.evrinor.videa.module.core.iap.IAPProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInIAPProvider extends IAPProvider
{
    private final Map<String, IAPItem> items = new ConcurrentHashMap<>();
    private final Map<String, IAPItemState> states = new ConcurrentHashMap<>();
    private final List<IAPProviderListener> listeners = new CopyOnWriteArrayList<>();

    /** @param config the configuration's {@code "iap"}: its {@code "items"} */
    public StandInIAPProvider(@NonNull final JsonObject config)
    {
        if (config.has("items"))
        {
            for (final JsonElement item : config.getAsJsonArray("items"))
            {
                final Item parsed = new Item(item.getAsJsonObject());
                this.items.put(parsed.getSku(), parsed);
            }
        }
    }

    /** Sets the user's state of an item; for a test's own use. */
    public void setItemState(@NonNull final String sku, @NonNull final IAPItemState state)
    {
        this.states.put(sku, state);
    }

    @Nullable
    @Override
    public IAPItem getItem(@NonNull final String sku)
    {
        return this.items.get(sku);
    }

    @Override
    public void requestItem(@NonNull final String sku)
    {
        final IAPItem item = this.items.get(sku);
        if (item != null)
        {
            for (final IAPProviderListener listener : this.listeners)
            {
                listener.onItemUpdated(item);
            }
        }
    }

    @NonNull
    @Override
    public IAPItemState getItemState(@NonNull final String sku, @NonNull final IAPItemState fallback)
    {
        final IAPItemState state = this.states.get(sku);
        return (state != null) ? state : fallback;
    }

    @Override
    public boolean isProcessing(@NonNull final String sku)
    {
        return false;
    }

    @Override
    public void registerListener(@NonNull final IAPProviderListener listener)
    {
        this.listeners.add(listener);
    }

    /** Starts a purchase, which stays unpaid: the listeners hear that it did not complete. */
    @Override
    public boolean purchase(@NonNull final String sku)
    {
        for (final IAPProviderListener listener : this.listeners)
        {
            listener.onPurchaseFinished(sku, false);
        }
        return false;
    }

    private static final class Item implements IAPItem
    {
        private final JsonObject json;

        Item(final JsonObject json)
        {
            this.json = json;
        }

        @Override
        public String getSku()
        {
            return JsonUtils.getString(this.json, "sku");
        }

        @Override
        public String getName()
        {
            return JsonUtils.getString(this.json, "name");
        }

        @Override
        public String getDescription()
        {
            return JsonUtils.getString(this.json, "description");
        }

        @Override
        public String getImage()
        {
            return JsonUtils.getString(this.json, "image");
        }

        @Override
        public String getPrice()
        {
            return JsonUtils.getString(this.json, "price");
        }

        @Override
        public int getTypeCode()
        {
            return JsonUtils.optInt(this.json, "typeCode", 0);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            dest.writeString(this.json.toString());
        }
    }
}
