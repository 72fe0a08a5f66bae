/*
 * Stores a link expression from config and, on request, evaluates it through data binding against
 * a component and data source, then parses the result into a Uri. Apart from the base Action
 * fields, the link is the only state, and it goes to and from a Parcel after those fields.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class LinkAction extends Action {
    private final String link;

    public LinkAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);

        try {
            // The link is required. A missing key makes Gson's get return null and the call throw
            // a NullPointerException, and a non-primitive value makes getAsString throw. Both are
            // rethrown as InvalidConfigurationException.
            link = data.get("link").getAsString();
        } catch(RuntimeException re) {
            throw new InvalidConfigurationException(re);
        }
    }

    @NonNull
    public final Uri resolveUri(@NonNull BindableComponent componentInstance, @NonNull Bindable dataSource) {
        // A new DataBinder is built on every call, so the Uri reflects the component and data
        // source passed in that call rather than any earlier result.
        final DataBinder mDataBinder = new DataBinder.Builder()
                .withComponent(componentInstance)
                .withBindable(dataSource)
                .build();

        return Uri.parse(mDataBinder.evaluate(link));
    }

    @Override
    public final int getActionCode() {
        return 2;
    }

    @CallSuper
    @Override
    public final String toString() {
        // Appends the raw, unevaluated link expression.
        return super.toString() + ", mLink=" + link;
    }

    ///////////////////////////////
    //region Parcelable Functions//
    ///////////////////////////////
    public static final Parcelable.Creator<LinkAction> CREATOR = new Parcelable.Creator<LinkAction>() {
        @Override
        public LinkAction createFromParcel(final Parcel in) {
            return new LinkAction(in);
        }

        @Override
        public LinkAction[] newArray(final int size) {
            return new LinkAction[size];
        }
    };

    private LinkAction(@NonNull final Parcel in) {
        super(in);

        // Read after super(in), matching the order in writeToParcel.
        link = in.readString();
    }

    @CallSuper
    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(link);
    }
    //endregion
}
