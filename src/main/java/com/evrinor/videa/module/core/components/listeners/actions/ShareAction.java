/*
 * Keeps a single "url" template from JSON and resolves it on demand by evaluating it with a
 * DataBinder built from the caller's component and bindable data. The template is written to a
 * Parcel after the superclass state and read back in that order, and the action reports code 1
 * from getActionCode.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * Action used to launch sharing of a URL.
 */
public final class ShareAction extends Action {

    // - INSTANCE VARIABLES -
    /** URL to share; may contain bindings */
    private final String url;

    public ShareAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);

        try {
            // A missing "url" makes get return null, and a JSON null cannot be read as a string,
            // so both throw and are rewrapped.
            this.url = json.get("url").getAsString();
        } catch (final RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    // - SHARE METHODS -
    public final String resolveUrl(final BindableComponent component, final Bindable data) {
        // A fresh binder is built on each call, so every resolution uses the component and data
        // passed in and nothing is cached.
        return new DataBinder.Builder().withComponent(component).withBindable(data).build().evaluate(this.url);
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private ShareAction(final Parcel in) {
        super(in);

        // The string is read after the superclass state to match the order used in writeToParcel.
        this.url = in.readString();
    }

    // CREATOR
    public static final Parcelable.Creator<ShareAction> CREATOR = new Parcelable.Creator<ShareAction>() {
        @Override
        public ShareAction createFromParcel(final Parcel source) {
            return new ShareAction(source);
        }

        @Override
        public ShareAction[] newArray(final int size) {
            return new ShareAction[size];
        }
    };

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.url);
    }

    @Override
    public int getActionCode() {
        return 1;
    }
}
