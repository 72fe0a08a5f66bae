/*
 * Defines a favourites action that keeps an optional group as a data-binding expression and turns
 * it into a concrete group name only when resolveGroup is given a component and a data source.
 * Instances come from JSON config, from create, or from a Parcel. The parcel constructor reads the
 * group back right after the base Action fields, in the same order writeToParcel writes them.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class FavouriteStoreAction extends Action {
    /**
     * Raw group expression from config. It is null when no group was given, which makes
     * resolveGroup fall back to the asset id.
     */
    private final String group;

    public FavouriteStoreAction(@NonNull JsonObject data)
            throws InvalidConfigurationException {
        super(data);

        // Any runtime failure while reading the key is rethrown as InvalidConfigurationException,
        // so callers only have to handle one error type for bad config.
        try {
            group = JsonUtils.optString(data, "group", null);
        } catch(RuntimeException re) {
            throw new InvalidConfigurationException(re);
        }
    }

    private FavouriteStoreAction(@NonNull String actionType,
                                 @Nullable String group, @Nullable Action[] onSuccess,
                                 @Nullable Action[] onFail) {
        super(actionType, onSuccess, onFail);
        this.group = group;
    }

    /**
     * Picks the group in priority order: an explicit group is evaluated through data binding,
     * otherwise a CMSAsset data source supplies its asset id, otherwise the result is null. For
     * example, with no group and an asset as the source, the asset id is returned.
     */
    public final String resolveGroup(@NonNull BindableComponent componentInstance,
                                     @NonNull Bindable dataSource) {
        String resolvedGroup;

        if(group != null) {
            final DataBinder mDataBinder = new DataBinder.Builder()
                    .withComponent(componentInstance)
                    .withBindable(dataSource)
                    .build();

            resolvedGroup = mDataBinder.evaluate(group);
        } else if(dataSource instanceof CMSAsset) {
            // Set the asset Id as the group if no group has been defined
            resolvedGroup = ((CMSAsset) dataSource).getAssetId();
        } else {
            resolvedGroup = null;
        }

        return resolvedGroup;
    }

    @CallSuper
    @Override
    public final String toString() {
        // The group is appended only when set, so an action without a group prints exactly like
        // its base Action.
        return (group != null) ? super.toString() + ", group=" + group : super.toString();
    }

    /**
     * Builds an action with no success or fail follow-up actions.
     */
    public static FavouriteStoreAction create(@NonNull String actionType, @Nullable String group) {
        return new FavouriteStoreAction(actionType, group, null, null);
    }

    public static final Parcelable.Creator<FavouriteStoreAction> CREATOR = new Parcelable.Creator<FavouriteStoreAction>() {
        @Override
        public FavouriteStoreAction createFromParcel(final Parcel in) {
            return new FavouriteStoreAction(in);
        }

        @Override
        public FavouriteStoreAction[] newArray(final int size) {
            return new FavouriteStoreAction[size];
        }
    };

    private FavouriteStoreAction(@NonNull final Parcel in) {
        super(in);

        // Must be read after super(in) has consumed the base fields, mirroring the write order in
        // writeToParcel.
        group = in.readString();
    }

    @CallSuper
    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(group);
    }
}
