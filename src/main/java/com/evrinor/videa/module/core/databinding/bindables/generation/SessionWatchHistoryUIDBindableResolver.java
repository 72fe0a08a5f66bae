/*
 * A UID-based resolver that takes its UIDs from the watch-history manager's session list instead
 * of from the data binder, and asks the parent to preserve their order. An optional "delimiter"
 * configuration value replaces the parent's separator. That value is parcelled after the parent
 * state and read back in the same order.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryManager;
import com.google.gson.JsonObject;

import java.util.List;

public final class SessionWatchHistoryUIDBindableResolver extends UIDBindableResolver {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SessionWatchHistoryUIDBindableResolver> CREATOR = new Parcelable.Creator<SessionWatchHistoryUIDBindableResolver>() {
        @Override
        public SessionWatchHistoryUIDBindableResolver createFromParcel(Parcel in) {
            return new SessionWatchHistoryUIDBindableResolver(in);
        }

        @Override
        public SessionWatchHistoryUIDBindableResolver[] newArray(int size) {
            return new SessionWatchHistoryUIDBindableResolver[size];
        }
    };

    /**
     * Null when the configuration has no delimiter, in which case getSeparator returns the
     * parent's separator.
     */
    private final String delimiter;

    public SessionWatchHistoryUIDBindableResolver(JsonObject pBindableResolverJSON, BindableFilter pPrimaryFilter, BindableFilter pAdditionalFilter) throws InvalidConfigurationException {
        super(pBindableResolverJSON, pPrimaryFilter, pAdditionalFilter);

        this.delimiter = JsonUtils.getString(pBindableResolverJSON, "delimiter");
    }

    @Override
    protected boolean preservesOrder() {
        // Returns true so the parent keeps the order of the UIDs as listed in the session history.
        return true;
    }

    @NonNull
    @Override
    public String[] getRequiredKeys() {
        // Adds the watch-history key to the parent's required keys.
        return ArrayUtils.concat(super.getRequiredKeys(), new String[] {WatchHistoryManager.getKeyName()});
    }

    @Override
    protected List<String> getUids(DataBinder pSource) {
        // The pSource binder is not used; the UIDs always come from the current session list.
        return WatchHistoryManager.getInstance().getSessionUids();
    }

    @Override
    protected String getSeparator() {
        return this.delimiter == null ? super.getSeparator() : this.delimiter;
    }

    private SessionWatchHistoryUIDBindableResolver(Parcel source) {
        super(source);

        // Read after the parent state, matching writeToParcel.
        this.delimiter = source.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(this.delimiter);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
