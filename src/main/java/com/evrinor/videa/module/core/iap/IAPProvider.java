package com.evrinor.videa.module.core.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A store of in-app purchases: its items, the user's state of each, and the purchases under way. */
public abstract class IAPProvider
{
    /** The name of the item's type: "subscription", "consumable" or "entitlement". */
    @NonNull
    public static String getTypeName(@NonNull final IAPItem item)
    {
        switch (item.getTypeCode())
        {
            case 1:
                return "subscription";
            case 2:
                return "consumable";
            default:
                return "entitlement";
        }
    }

    /** The item with the SKU, or null where it is not known yet. */
    @Nullable
    public abstract IAPItem getItem(@NonNull String sku);

    /** Asks the store for the item with the SKU; listeners hear when it is known. */
    public abstract void requestItem(@NonNull String sku);

    /** The user's state of the item, or the fallback where the store has none. */
    @NonNull
    public abstract IAPItemState getItemState(@NonNull String sku, @NonNull IAPItemState fallback);

    /** Whether a request or purchase of the item is under way. */
    public abstract boolean isProcessing(@NonNull String sku);

    public abstract void registerListener(@NonNull IAPProviderListener listener);

    /** Starts the purchase of the item; false where it cannot start. Listeners hear how it ends. */
    public abstract boolean purchase(@NonNull String sku);

    /** Hears the store's changes; each method does nothing unless overridden. */
    public abstract static class IAPProviderListener
    {
        /** An item became known. */
        public void onItemUpdated(@NonNull final IAPItem item)
        {
        }

        /** A purchase of the item ended, paid or not. */
        public void onPurchaseFinished(@NonNull final String sku, final boolean purchased)
        {
        }
    }
}
