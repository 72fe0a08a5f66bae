/*
 * Base for storage actions, holding a path and a value template that may be null. Subclasses build
 * it from JSON, where "path" is required, or directly from a key and value, and resolveValue
 * evaluates the value through a DataBinder supplied by the caller. Path and then value are written
 * to a Parcel after the superclass state and must be read back in that same order.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * SuperClass for storage actions.
 */
public abstract class StorageAction extends Action {

    // - INSTANCE VARIABLES -
    private final String path;
    private final String value;

    StorageAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);

        try {
            // A missing "path" makes get return null, so getAsString throws and the error is
            // rewrapped as InvalidConfigurationException.
            this.path = json.get("path").getAsString();
            this.value = JsonUtils.getString(json, "value");
        } catch (final RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * Used for programmatic creation: the key becomes the path, and nothing is validated at this
     * level.
     */
    StorageAction(final String actionType, final String key, final String value, final Action[] successActions, final Action[] failActions) {
        super(actionType, successActions, failActions);
        this.path = key;
        this.value = value;
    }

    // - ACCESSORS -
    public final String getPath() {
        return this.path;
    }

    public final String getValue() {
        return this.value;
    }

    public final String resolveValue(final DataBinder binder) {
        // A null value fails fast here instead of being handed to the binder.
        if(this.value == null) {
            throw new IllegalArgumentException("Expected non-null value");
        }
        return binder.evaluate(this.value);
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    protected StorageAction(final Parcel in) {
        // This constructor is protected so that the Parcel constructors of subclasses can chain to
        // it.
        super(in);

        this.path = in.readString();
        this.value = in.readString();
    }

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.path);
        dest.writeString(this.value);
    }

    // - OVERRIDDEN METHODS -
    @Override
    public String toString() {
        return super.toString() +
                ", mPath=" + this.path +
                ", mValue=" + this.value;
    }
}
