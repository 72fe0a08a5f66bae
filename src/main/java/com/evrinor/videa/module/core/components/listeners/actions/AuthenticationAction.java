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

public final class AuthenticationAction extends Action
{
    public AuthenticationAction(final @NonNull JsonObject actionDescription) throws InvalidConfigurationException
    {
        super(actionDescription);

        //Determine if we have any data
        data = JsonUtils.getJsonObject(actionDescription, "data");
    }

    /**
     * Returns null when there is no data object, or when username and password are both null or
     * empty. Otherwise each present value is evaluated through a binder built for this source and
     * holder.
     */
    public final LoginParameters createLoginParameters(final @NonNull BindableComponent source, final @Nullable BindableHolder inContext)
    {
        if(data == null)
        {
            return null;
        }
        //Grab the user/pass combo
        final String userField = JsonUtils.getString(data, "username");
        final String passField = JsonUtils.getString(data, "password");

        //If we don't have anything, then return null
        if(TextUtils.isEmpty(userField) && TextUtils.isEmpty(passField))
        {
            return null;
        }
        
        //Now, evaluate those through the data binder
        final DataBinder binder =
            new DataBinder.Builder().withComponent(source).withBindableSource(inContext).build();

        // A missing field stays null. An empty string that is present still goes through the
        // binder.
        return new LoginParameters(userField != null ? binder.evaluate(userField) : null,
                passField != null ? binder.evaluate(passField) : null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getActionCode()
    {
        // Shares code 1 with other actions here.
        return 1;
    }

    /**
     * <p>The form object of a Login action allows the developer to specify any number of properties they'd like but the
     * only ones that are read from it are {@code username} and {@code password}. As such, they
     * are the only ones exposed by this class.</p>
     *
     *
     * @see #createLoginParameters(BindableComponent, BindableHolder)
     */
    public static final class LoginParameters implements Parcelable
    {
        //Private Members
        private final String username;
        private final String password;

        /**
         * Private, so instances come only from createLoginParameters or from a parcel.
         */
        private LoginParameters(final String username, final String password)
        {
            this.username = username;
            this.password = password;
        }

        public final String getUsername()
        {
            return username;
        }

        public final String getPassword()
        {
            return password;
        }

        /**
         * {@inheritDoc}
         */
        public static final Creator<LoginParameters> CREATOR = new Creator<LoginParameters>()
        {
            @Override
            public LoginParameters createFromParcel(Parcel in)
            {
                return new LoginParameters(in);
            }

            @Override
            public LoginParameters[] newArray(int size)
            {
                return new LoginParameters[size];
            }
        };

        /**
         * <p>Private constructor to build this object from a {@link Parcel}.</p>
         *
         * @param in the parcel to read from
         */
        private LoginParameters(final Parcel in)
        {
            // Read in the order writeToParcel writes: username, then password.
            username = in.readString();
            password = in.readString();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final int describeContents()
        {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(username);
            dest.writeString(password);
        }
    }

    /**
     * {@inheritDoc}
     */
    public static final Creator<AuthenticationAction> CREATOR = new Creator<AuthenticationAction>()
    {
        @Override
        public AuthenticationAction createFromParcel(Parcel in)
        {
            return new AuthenticationAction(in);
        }

        @Override
        public AuthenticationAction[] newArray(int size)
        {
            return new AuthenticationAction[size];
        }
    };

    private AuthenticationAction(final Parcel in)
    {
        super(in);

        // The data object is carried as JSON text. Null and an empty string both read back as no
        // data. Non-object JSON throws here.
        final String formString = in.readString();
        data = TextUtils.isEmpty(formString) ? null : new JsonParser().parse(formString).getAsJsonObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        // Null data is written as a null string, which the Parcel constructor reads back as no
        // data.
        dest.writeString(data == null ? null : data.toString());
    }

    //Private Members
    private final JsonObject data;
}
