/*
 * Resolves bindables from a named group in the local offline store and returns the whole group as
 * one unpaged result. The group name comes from the "group" configuration value and is parcelled
 * after the base resolver state.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.offline.storage.local.OfflineStore;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

public final class OfflineBindableResolver extends BaseBindableResolver {


    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OfflineBindableResolver> CREATOR = new Parcelable.Creator<OfflineBindableResolver>() {
        @Override
        public OfflineBindableResolver createFromParcel(Parcel in) {
            return new OfflineBindableResolver(in);
        }

        @Override
        public OfflineBindableResolver[] newArray(int size) {
            return new OfflineBindableResolver[size];
        }
    };

    /**
     * Group name taken from configuration and passed unchanged to OfflineStore.getGroup on every
     * fetch.
     */
    private final String group;

    public OfflineBindableResolver(JsonObject pBindableResolver, BindableFilter pPrimaryFilter, BindableFilter pAdditionalFilter) {
        // Required keys are fixed to the single key "app.local.offline" rather than read from
        // configuration.
        super(pPrimaryFilter, pAdditionalFilter, new String[] {"app.local.offline"});
        this.group = JsonUtils.getString(pBindableResolver, "group");
    }

    /**
     * Parcelable constructor
     * @param parcel The Parcel from which to construct the BindableResolver
     */
    private OfflineBindableResolver(Parcel parcel) {
        super(parcel);
        // Read after the base state, the same order that writeToParcel uses.
        this.group = parcel.readString();
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    protected ResultPage fetchPage(Context pContext, BindableComponent pSourceComponent, Bindable pSourceBindable, List<ResolverChain> pFallbackChain) {
        final List<Bindable> bindables = OfflineStore.getInstance().getGroup(group);
        // A null or empty group yields null rather than an empty page. A non-empty group is copied
        // into a new LinkedList, so the result does not share the store's list.
        return (bindables != null && !bindables.isEmpty()) ? new ResolvedBindables(new LinkedList<>(bindables), pSourceComponent, pSourceBindable, pFallbackChain) : null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
