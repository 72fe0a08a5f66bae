/*
 * Keeps the nested "data" object from config and, on request, turns its "email" expression into a
 * PasswordResetParameters by evaluating it against a component and a BindableHolder. The nested
 * object goes through a Parcel as JSON text after the base Action fields. PasswordResetParameters
 * is a small Parcelable value that can only be built here or from a Parcel.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class PasswordResetAction extends Action {
    /**
     * Holds the nested "data" object, not the action's whole JSON; null when the key is absent.
     */
    private final JsonObject data;

    public PasswordResetAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);

        this.data = JsonUtils.getJsonObject(data, "data");
    }

    @Nullable
    public final PasswordResetParameters buildParameters(@NonNull final BindableComponent componentInstance,
                                                         @NonNull final BindableHolder dataSource) {
        // Stays null unless the nested object exists and its email entry is non-empty.
        PasswordResetParameters passwordResetParameters = null;

        if(data != null) {
            final String email = JsonUtils.getString(data, "email");

            if (!TextUtils.isEmpty(email)) {
                // Uses withBindableSource with a BindableHolder, unlike the other actions, which
                // pass a Bindable through withBindable.
                final DataBinder dataBinder = new DataBinder.Builder()
                        .withComponent(componentInstance)
                        .withBindableSource(dataSource)
                        .build();

                // Stores the evaluated email, not the raw expression.
                passwordResetParameters = new PasswordResetParameters(dataBinder.evaluate(email));
            }
        }

        return passwordResetParameters;
    }

    @Override
    public final int getActionCode() {
        // Returns the same code 1 as IAPAction and ModalAction.
        return 1;
    }

    ///////////////////////////////////
    // Parcelable Implementations //
    /////////////////////////////////

    public static final Parcelable.Creator<PasswordResetAction> CREATOR = new Parcelable.Creator<PasswordResetAction>() {
        @Override
        public PasswordResetAction createFromParcel(final Parcel in) {
            return new PasswordResetAction(in);
        }

        @Override
        public PasswordResetAction[] newArray(final int size) {
            return new PasswordResetAction[size];
        }
    };

    private PasswordResetAction(@NonNull final Parcel in) {
        super(in);

        final String dataJson = in.readString();

        // Null or empty text restores a null data object, matching the null written when there was
        // no nested object.
        this.data = TextUtils.isEmpty(dataJson) ? null : new JsonParser().parse(dataJson).getAsJsonObject();
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // The nested object is written as JSON text, or as null when it is absent.
        dest.writeString(data == null ? null : data.toString());
    }

    ///////////////////////////////
    // Password Reset Parameters //
    //////////////////////////////

    /**
     * A simple data class to hold the parameters for a password reset
     *
     */
    public static final class PasswordResetParameters implements Parcelable {
        /**
         * The only field; it is both written to and read from the Parcel.
         */
        private final String email;

        /**
         * Private, so instances come only from buildParameters or from createFromParcel.
         */
        private PasswordResetParameters(@NonNull final String email) {
            this.email = email;
        }

        public final String getEmail() {
            return this.email;
        }

        @Override
        public final int describeContents() {
            // Returns 0 because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
            // Writes only the email, which the Parcel constructor below reads back.
            dest.writeString(this.email);
        }

        public static final Parcelable.Creator<PasswordResetParameters> CREATOR = new Parcelable.Creator<PasswordResetParameters>() {
            @Override
            public PasswordResetParameters createFromParcel(final Parcel source) {
                return new PasswordResetParameters(source);
            }

            @Override
            public PasswordResetParameters[] newArray(final int size) {
                return new PasswordResetParameters[size];
            }
        };

        private PasswordResetParameters(@NonNull final Parcel source) {
            this.email = source.readString();
        }
    }
}
