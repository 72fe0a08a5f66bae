/*
 * Wraps a JSON configuration object that must carry a non-empty "id", and builds a component from
 * that JSON through DelegationRegistry. The component's bindable comes from the parent when the
 * parent is a BindableHolder, and otherwise from the caller's default. For Parcelable, the JSON is
 * written as its string form followed by the id, and both are read back in that same order.
 */
package com.evrinor.videa.module.core.modals;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Modal implements Parcelable
{
    private final JsonObject json;
    private final String id;

    public Modal(JsonObject json) throws InvalidConfigurationException
    {
        // The JSON is stored before the id check, but a failed check throws, so no half-built
        // Modal escapes.
        this.json = json;

        final String id = JsonUtils.getString(json, "id");
        // TextUtils.isEmpty treats both null and "" as missing, so either one makes construction
        // fail.
        if(TextUtils.isEmpty(id))
        {
            throw new InvalidConfigurationException("Cannot create a Modal without a valid ID");
        }
        else
        {
            this.id = id;
        }
    }

    public final String getId()
    {
        return id;
    }

    public final BindableComponent createComponent(ComponentBase parent, Bindable defaultBindable) throws InvalidConfigurationException
    {
        final Bindable bindable;
        // A BindableHolder parent always wins, and whatever it returns, null included, is used;
        // defaultBindable applies only to other parents.
        if(parent instanceof BindableHolder)
        {
            bindable = ((BindableHolder)parent).getBindable();
        }
        else
        {
            bindable = defaultBindable;
        }
        return DelegationRegistry.getInstance().createComponent(this.json, parent, bindable);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Parcelable Implementation
    ///////////////////////////////////////////////////////////////////////////////

    private Modal(Parcel parcel)
    {
        // The read order must match writeToParcel: the JSON string first, then the id. The id is
        // not validated again here.
        this.json = new JsonParser().parse(parcel.readString()).getAsJsonObject();
        this.id = parcel.readString();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags)
    {
        destination.writeString(this.json.toString());
        destination.writeString(this.id);
    }

    /**
     * Android uses this creator to rebuild Modal instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Modal> CREATOR = new Creator<Modal>()
    {
        @Override
        public final Modal createFromParcel(Parcel source)
        {
            return new Modal(source);
        }

        @Override
        public final Modal[] newArray(int size)
        {
            return new Modal[size];
        }
    };
}
