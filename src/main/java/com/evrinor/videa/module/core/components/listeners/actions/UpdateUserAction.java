package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Action to update a user's data, as defined by {@link #privateDataMap}.
 */
public final class UpdateUserAction extends Action {

    // - INSTANCE VARIABLES -
    /** Data applicable to the user being defined as JSON */
    private final JsonObject privateDataMap;

    /**
     * A missing or non-object "data" fails here, as does a non-object "privateDataMap". Both are
     * rethrown as InvalidConfigurationException.
     */
    public UpdateUserAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);

        try {
            this.privateDataMap = json.getAsJsonObject("data").getAsJsonObject("privateDataMap");
        } catch (final RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    // - UPDATE USER METHODS -
    public final JsonObject resolveData(final BindableComponent component, final BindableHolder data) {
        // Returns the map with its bindings evaluated against component and data. Returns null
        // when binding yields nothing, yields a non-object, or throws; those failures are logged,
        // not rethrown.
        try {
            final DataBinder binder = new DataBinder.Builder().withComponent(component).withBindableSource(data).build();
            final JsonElement boundElement = BindableJson.bindElement(binder, this.privateDataMap);
            return (boundElement != null) ? boundElement.getAsJsonObject() : null;
        } catch (final RuntimeException e) {
            Logger.error(tag, "Failed to bind JsonElement", e);
            return null;
        }
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private UpdateUserAction(final Parcel in) {
        super(in);

        // The map travels as JSON text and is reparsed here. It is read after the superclass
        // state, matching writeToParcel; a data object without a map restores null.
        final String map = in.readString();
        this.privateDataMap = (map == null) ? null : new JsonParser().parse(map).getAsJsonObject();
    }

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // Written as JSON text so the Parcel constructor can parse it back into an object.
        dest.writeString((this.privateDataMap == null) ? null : this.privateDataMap.toString());
    }

    // CREATOR
    public static final Parcelable.Creator<UpdateUserAction> CREATOR = new Parcelable.Creator<UpdateUserAction>() {
        @Override
        public UpdateUserAction createFromParcel(final Parcel source) {
            return new UpdateUserAction(source);
        }

        @Override
        public UpdateUserAction[] newArray(final int size) {
            return new UpdateUserAction[size];
        }
    };
}
