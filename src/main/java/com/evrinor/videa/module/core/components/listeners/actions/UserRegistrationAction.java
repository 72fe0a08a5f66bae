/*
 * Keeps the "data" object from JSON and turns it into RegistrationParameters for a given component
 * and data source. The username, password, email and displayName templates are read from that
 * object; the first two are required, and each template that is present is evaluated by a
 * DataBinder built from the component and the BindableHolder. The data object travels through a
 * Parcel as JSON text and is reparsed on arrival, and RegistrationParameters is itself Parcelable
 * so the bound values can be passed along. The action reports code 1 from getActionCode.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Action to register as a new user.
 */
public final class UserRegistrationAction extends Action {

    // - INSTANCE VARIABLES -
    /** Data applicable to the user being defined as JSON */
    private final JsonObject data;

    public UserRegistrationAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);

        try {
            // A "data" value that is not an object fails Gson's cast and is rewrapped below with a
            // message.
            this.data = json.getAsJsonObject("data");
        } catch (final RuntimeException e) {
            throw new InvalidConfigurationException("data cannot be null for tis action", e);
        }
    }

    // - REGISTRATION METHODS -
    public final RegistrationParameters createRegistrationParameters(final BindableComponent component, final BindableHolder data) throws InvalidConfigurationException {
        // The templates are read from the stored JSON on every call and are not cached.
        final String username = JsonUtils.getString(this.data, "username");
        final String password = JsonUtils.getString(this.data, "password");
        final String email = JsonUtils.getString(this.data, "email");
        final String displayName = JsonUtils.getString(this.data, "displayName");

        // Only username and password are required; for example, data
        // {"username":"{u}","password":"{p}"} yields evaluated credentials with a null email and a
        // null display name.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new InvalidConfigurationException("Could not generate RegistrationParams; action may not be configured correctly");
        }

        final DataBinder binder = new DataBinder.Builder().withComponent(component).withBindableSource(data).build();
        // rememberMe is always true for parameters built here.
        return new RegistrationParameters(
                binder.evaluate(username),
                binder.evaluate(password),
                (email != null) ? binder.evaluate(email) : null,
                (displayName != null) ? binder.evaluate(displayName) : null,
                true
        );
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private UserRegistrationAction(final Parcel in) {
        super(in);

        final String dataJson = in.readString();
        // Null or empty text restores a null data object, which mirrors writeToParcel writing null
        // when the data is absent.
        this.data = TextUtils.isEmpty(dataJson) ? null : new JsonParser().parse(dataJson).getAsJsonObject();
    }

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // The object is sent as its JSON text because a JsonObject cannot be written to a Parcel
        // directly.
        dest.writeString((this.data != null) ? this.data.toString() : null);
    }

    // CREATOR
    public static final Parcelable.Creator<UserRegistrationAction> CREATOR = new Parcelable.Creator<UserRegistrationAction>() {
        @Override
        public UserRegistrationAction createFromParcel(final Parcel source) {
            return new UserRegistrationAction(source);
        }

        @Override
        public UserRegistrationAction[] newArray(final int size) {
            return new UserRegistrationAction[size];
        }
    };

    @Override
    public int getActionCode() {
        return 1;
    }

    // - INNER CLASSES -
    public static final class RegistrationParameters implements Parcelable {

        /**
         * These fields are set once, either by createRegistrationParameters or from a Parcel, and
         * hold already-evaluated values rather than templates.
         */
        private final String username;
        private final String password;
        private final String email;
        private final String displayName;
        private final boolean rememberMe;

        /**
         * The constructor is private, so outside code obtains instances only through
         * createRegistrationParameters or CREATOR.
         */
        private RegistrationParameters(String username, String password, String email, String displayName, boolean rememberMe) {
            this.username = username;
            this.password = password;
            this.email = email;
            this.displayName = displayName;
            this.rememberMe = rememberMe;
        }

        public final String getUsername() {
            return username;
        }

        public final String getPassword() {
            return password;
        }

        public final String getEmail() {
            return email;
        }

        public final String getDisplayName() {
            return displayName;
        }

        public final boolean getRememberMe() {
            return rememberMe;
        }

        // - PARCELABLE REQUIREMENTS -
        // CONSTRUCTORS
        private RegistrationParameters(final Parcel in) {
            this.username = in.readString();
            this.password = in.readString();
            this.email = in.readString();
            this.displayName = in.readString();
            // The boolean travels as an int, and any value other than 1 reads back as false.
            this.rememberMe = (in.readInt() == 1);
        }

        // OTHERS
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The write order must match the Parcel constructor above: username, password, email,
            // displayName and then the flag.
            dest.writeString(this.username);
            dest.writeString(this.password);
            dest.writeString(this.email);
            dest.writeString(this.displayName);
            dest.writeInt(this.rememberMe ? 1 : 0);
        }

        // CREATOR
        public static final Parcelable.Creator<RegistrationParameters> CREATOR = new Parcelable.Creator<RegistrationParameters>() {
            @Override
            public RegistrationParameters createFromParcel(final Parcel source) {
                return new RegistrationParameters(source);
            }

            @Override
            public RegistrationParameters[] newArray(final int size) {
                return new RegistrationParameters[size];
            }
        };
    }
}
