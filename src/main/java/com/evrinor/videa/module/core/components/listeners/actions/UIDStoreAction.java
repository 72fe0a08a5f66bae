/*
 * Stores a path and an optional group, both templates evaluated with a DataBinder built from a
 * component and bindable data. From JSON, a dotted "path" is split so its first segment becomes
 * the path and its second becomes the fallback argument for the "group" lookup. When no group is
 * configured, resolveGroup uses the asset id of CMSAsset data, and otherwise returns null. Path
 * and then group are parceled after the superclass state.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class UIDStoreAction extends Action {

    // - INSTANCE VARIABLES -
    private final String path;
    private final String group;

    public UIDStoreAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);
        try {
            final String combinedPath = json.get("path").getAsString();
            // split takes a regex, so the dot is escaped; for example, "user.favorites" gives path
            // "user" and fallback group "favorites", "a.b.c" ignores "c", and "user" alone gives a
            // null fallback.
            final String[] splitPath = combinedPath.split("\\.");
            this.path = splitPath[0];
            this.group = JsonUtils.optString(json, "group", splitPath.length > 1 ? splitPath[1] : null);
        } catch (final RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    private UIDStoreAction(final String actionType, final String path, final String group, final Action[] successActions, final Action[] failActions) {
        super(actionType, successActions, failActions);
        this.path = path;
        this.group = group;
    }

    /**
     * A new binder is built on each call, so the result reflects the component and data passed in.
     */
    public final String resolvePath(final BindableComponent component, final Bindable data) {
        return new DataBinder.Builder().withComponent(component).withBindable(data).build().evaluate(this.path);
    }

    public final String resolveGroup(final BindableComponent component, final Bindable assetData) {
        //Attempts to resolve group, if available uses the assetId as group if provided.
        if(this.group != null) {
            // A configured group takes priority even when the data is a CMSAsset.
            return new DataBinder.Builder().withComponent(component).withBindable(assetData).build().evaluate(this.group);
        } else if(assetData instanceof CMSAsset) {
            // This branch is reached only when no group is configured and the data is a CMSAsset.
            return ((CMSAsset)assetData).getAssetId();
        } else {
            return null;
        }
    }

    public String toString() {
        return super.toString() +
                ", mPath=" + this.path +
                ", mGroup=" + this.group;
    }

    public static UIDStoreAction create(final String actionType, final String path, final String group) {
        // The path and group are used as given with no dot splitting, and the success and fail
        // action arrays are null.
        return new UIDStoreAction(actionType, path, group,null, null);
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private UIDStoreAction(final Parcel in) {
        super(in);

        // The read order must match writeToParcel, which writes the superclass state, then path,
        // then group.
        this.path = in.readString();
        this.group = in.readString();
    }

    // CREATOR
    public static final Parcelable.Creator<UIDStoreAction> CREATOR = new Parcelable.Creator<UIDStoreAction>() {
        @Override
        public UIDStoreAction createFromParcel(final Parcel source) {
            return new UIDStoreAction(source);
        }

        @Override
        public UIDStoreAction[] newArray(final int size) {
            return new UIDStoreAction[size];
        }
    };

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.path);
        dest.writeString(this.group);
    }
}
