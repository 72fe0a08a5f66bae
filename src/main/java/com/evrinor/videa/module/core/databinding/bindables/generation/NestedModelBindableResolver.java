package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * NestedModelBindableResolver is a BindableResolver that operates in a similar fashion to the
 *   {@link RemoteBindableResolver}. However, instead of using a provided link or paginator to
 *   attempt to retrieve a collection of Bindables from the CMS, this resolver instead operates off
 *   of a path associated with the model attached to the {@link com.evrinor.videa.module.core.components.BindableComponent}.
 *   This resolver simply navigates the given model for a single path, and attempts to retrieve
 *   a set of Bindables from that path's location.
 *
 */
public final class NestedModelBindableResolver extends CollectionBindableResolver {
    // CONSTANTS

    @SuppressWarnings("unused")
    public static final Creator<NestedModelBindableResolver> CREATOR = new Creator<NestedModelBindableResolver>() {
        @Override
        public NestedModelBindableResolver createFromParcel(Parcel in) {
            return new NestedModelBindableResolver(in);
        }

        @Override
        public NestedModelBindableResolver[] newArray(int size) {
            return new NestedModelBindableResolver[size];
        }
    };

    // MEMBERS

    @NonNull
    private final String[] dataPath;

    // CONSTRUCTORS

    public NestedModelBindableResolver(JsonObject json, BindableFilter primaryFilter, BindableFilter secondaryFilter) throws InvalidConfigurationException {
        super(json, primaryFilter, secondaryFilter);
        // The path is held as a one-element array so that it can be concatenated directly into
        // getRequiredKeys.
        this.dataPath = new String[1];

        try {
            // A missing or non-string "data" entry throws a RuntimeException, which is reported as
            // an invalid configuration.
            this.dataPath[0] = json.get("data").getAsString();
        } catch(final RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    private NestedModelBindableResolver(Parcel parcel) {
        super(parcel);

        this.dataPath = new String[1];
        this.dataPath[0] = parcel.readString();
    }

    // OVERRIDDEN

    @Override
    @NonNull
    public String[] getRequiredKeys() {
        // The data path itself counts as a required key, next to the base keys.
        return ArrayUtils.concat(super.getRequiredKeys(), this.dataPath);
    }

    /**
     * The path is evaluated against the component and the bindable together. The resulting value
     * selects the bindables from the provider's data, which are returned as one page.
     */
    @Override
    protected BindableResolver.ResultPage fetchPage(Context pContext, BindableComponent pSourceComponent, Bindable pSourceBindable, List<ResolverChain> pFallbackChain) {
        // This resolver actually operates against the whole page set, and loads the page all at once.
        // So there should only be one possible page to load
        return new ResolvedBindables(getProvider().getData().extract(
                new DataBinder.Builder().withComponent(pSourceComponent).withBindable(pSourceBindable).build().evaluate(this.dataPath[0])
        ), pSourceComponent, pSourceBindable, pFallbackChain);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Only the path follows the base state; this must mirror the Parcel constructor.
        out.writeString(this.dataPath[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    @CallSuper
    protected String getProviderType() {
        return "JSON";
    }
}
