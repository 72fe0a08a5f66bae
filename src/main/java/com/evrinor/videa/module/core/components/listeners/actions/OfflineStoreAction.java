/*
 * Only "SaveOffline" actions build an embedded PlaybackAction from the same JSON and read a group;
 * other action types leave both null. Every action type reads "images". resolveImages and
 * resolveGroup evaluate the stored expressions against a component and data source with a fresh
 * DataBinder on each call. Parcels hold the group, then the images as JSON text, then the playback
 * action, after the base fields.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Offline store actions hold a PlaybackAction definition (for "SaveOffline" actions) together with
 * an optional group and a list of image paths that are resolved through data binding.
 */
public final class OfflineStoreAction extends Action {
    /**
     * Kept as the raw JSON array of image expressions; null when the config has none.
     */
    private final JsonArray images;
    private final PlaybackAction playbackAction;
    private final String group;

    public OfflineStoreAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);

        if(getActionType().equals("SaveOffline")) {
            // The same JSON object is parsed twice, once as this action and once as a
            // PlaybackAction, so the playback keys sit alongside this action's own keys.
            playbackAction = new PlaybackAction(data);
            // Read with getString rather than a form with a fallback. A null group still lets
            // resolveGroup fall back to the asset id.
            group = JsonUtils.getString(data, "group");
        } else {
            playbackAction = null;
            group = null;
        }

        images = JsonUtils.getJsonArray(data, "images");
    }

    public final ArrayList<String> resolveImages(@NonNull BindableComponent componentInstance, @NonNull Bindable dataSource) {
        // Pre-sized to the number of elements. The method returns an empty list, never null, when
        // there are no images.
        ArrayList<String> resolvedImages = new ArrayList<>((images != null) ? images.size() : 0);

        if (images != null) {
            final DataBinder mDataBinder = new DataBinder.Builder()
                    .withComponent(componentInstance)
                    .withBindable(dataSource)
                    .build();

            for(final JsonElement image : images) {
                // Each element is read with getAsString, so an object or array element throws.
                // Example: two image expressions give a list of two evaluated strings in the same
                // order.
                resolvedImages.add(mDataBinder.evaluate(image.getAsString()));
            }
        }

        return resolvedImages;
    }


    @Nullable
    public final PlaybackAction getPlaybackAction() {
        return playbackAction;
    }

    /**
     * Uses the same priority as FavouriteStoreAction: an explicit group expression, then a
     * CMSAsset's id, then null.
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

    public static final Parcelable.Creator<OfflineStoreAction> CREATOR = new Parcelable.Creator<OfflineStoreAction>() {
        @Override
        public OfflineStoreAction createFromParcel(final Parcel in) {
            return new OfflineStoreAction(in);
        }

        @Override
        public OfflineStoreAction[] newArray(final int size) {
            return new OfflineStoreAction[size];
        }
    };

    private OfflineStoreAction(@NonNull final Parcel in) {
        super(in);

        group = in.readString();

        final String imagesJson = in.readString();
        // Images go through the Parcel as JSON text. Null or empty text gives null, while "[]" is
        // parsed back into an empty array.
        images = TextUtils.isEmpty(imagesJson) ? null : new JsonParser().parse(imagesJson).getAsJsonArray();

        // Null for actions that are not "SaveOffline"; writeParcelable and readParcelable carry
        // that null through.
        playbackAction = in.readParcelable(PlaybackAction.class.getClassLoader());
    }

    @CallSuper
    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(group);
        dest.writeString(images != null ? images.toString() : null);
        // The order group, images, playbackAction must match the parcel constructor.
        dest.writeParcelable(playbackAction, flags);
    }
}
