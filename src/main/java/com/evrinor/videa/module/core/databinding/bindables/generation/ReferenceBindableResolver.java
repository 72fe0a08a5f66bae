/*
 * Forwards every resolver call to a target resolver that the app configuration creates from a
 * configured name. The constructor reads "name", asks ConfigManager's AppConfig for a resolver
 * with the given filters, and turns any RuntimeException, including a null lookup, into
 * InvalidConfigurationException. Only the name is parcelled. On unparcelling, the target is
 * created again by name through the one-argument createResolver, which is not given the filters.
 * Paging, required keys and both async fetch methods all report whatever the target reports.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.async.CallableFutureTask;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.config.AppConfig;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.concurrent.FutureTask;

/**
 * The ReferenceBindableResolver is a type of BindableResolver that forwards all its actions to a
 *   BindableResolver instance looked up by name. This is done by utilizing the AppConfig
 *   interface.
 *
 */
public final class ReferenceBindableResolver implements BindableResolver {
    // CONSTANTS

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ReferenceBindableResolver> CREATOR = new Parcelable.Creator<ReferenceBindableResolver>() {
        @Override
        public ReferenceBindableResolver createFromParcel(Parcel source) {
            return new ReferenceBindableResolver(source);
        }

        @Override
        public ReferenceBindableResolver[] newArray(int size) {
            return new ReferenceBindableResolver[size];
        }
    };

    // MEMBERS

    @NonNull
    private final String name;

    @NonNull
    private final BindableResolver resolver;

    // CONSTRUCTORS

    public ReferenceBindableResolver(JsonObject json, BindableFilter primaryFilter, BindableFilter secondaryFilter) throws InvalidConfigurationException {
        super();

        try {
            final AppConfig config = ConfigManager.getInstance();
            // A missing or non-string "name" throws a RuntimeException here, which the catch below
            // converts to InvalidConfigurationException.
            this.name = json.get("name").getAsString();

            final BindableResolver resolver = config.createResolver(this.name, primaryFilter, secondaryFilter);

            // A null lookup becomes an exception, so the resolver field is never null once
            // construction succeeds.
            if(resolver == null) {
                throw new IllegalArgumentException("Failed to create bindable resolver for name: " + this.name);
            }

            this.resolver = resolver;
        } catch(final RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    private ReferenceBindableResolver(Parcel parcel) {
        super();

        try {
            final AppConfig config = ConfigManager.getInstance();
            // Reads the name, which is the single value writeToParcel writes.
            this.name = parcel.readString();

            final BindableResolver resolver = config.createResolver(this.name);

            // This IllegalArgumentException is not caught below and leaves createFromParcel as is.
            if(resolver == null) {
                throw new IllegalArgumentException("Failed to create bindable resolver for name: " + this.name);
            }

            this.resolver = resolver;
        } catch(final InvalidConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    // OVERRIDDEN

    /**
     * @see BindableResolver#findFirstAsync(Context, BindableComponent, Bindable, CallableFutureTask.FutureCallback) 
     */
    @Override
    public FutureTask<Bindable> findFirstAsync(Context pContext, BindableComponent pSourceComponent, @Nullable Bindable pSourceBindable, @Nullable CallableFutureTask.FutureCallback<Bindable> pCallback) {
        // The result and the callback come straight from the target, with no filtering or wrapping
        // here.
        return this.resolver.findFirstAsync(pContext, pSourceComponent, pSourceBindable, pCallback);
    }

    @Override
    public FutureTask<ResultPage> fetchPageAsync(Context pContext, BindableComponent pSourceComponent, Bindable pSourceBindable, @Nullable CallableFutureTask.FutureCallback<ResultPage> pCallback) {
        return this.resolver.fetchPageAsync(pContext, pSourceComponent, pSourceBindable, pCallback);
    }

    /**
     * @see BindableResolver#isPaged()
     */
    @Override
    public boolean isPaged() {
        // Paging follows the target, so this wrapper is paged exactly when the resolver named in
        // configuration is paged.
        return this.resolver.isPaged();
    }

    @Override
    @NonNull
    public String[] getRequiredKeys() {
        return this.resolver.getRequiredKeys();
    }

    /**
     * @see Parcelable#writeToParcel(Parcel, int) 
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written; the target is rebuilt from configuration when the parcel is
        // read.
        dest.writeString(this.name);
    }

    /**
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
