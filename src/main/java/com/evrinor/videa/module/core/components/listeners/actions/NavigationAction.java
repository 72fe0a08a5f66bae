/*
 * Describes navigation to a screen, to a UI config, or both, with optional screen options exposed
 * as a Bindable, an optional collection resolver, back-stack flags and intent extras. Instances
 * come from JSON, from the create overloads, from withResolver (which clones a template with a
 * different resolver), or from a Parcel. Both the JSON and the private constructor require at
 * least one target id. Parcel fields are written and read in one fixed order: screenId, configId,
 * collection, options, the two flags as ints, then extras.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.Arrays;

public final class NavigationAction extends Action {
    private final String screenId;
    private final String configId;

    @Nullable
    private final BindableResolver collection;
    @Nullable
    private final Bindable options;

    /**
     * Inverse of the config key "addToBackStack": true means the screen is not kept on the back
     * stack.
     */
    private final boolean autoRemove;
    private final boolean clearBackStack;

    /**
     * Always null for actions built from JSON; only the create overloads and withResolver can
     * supply extras.
     */
    @Nullable
    private final Bundle extras;

    public NavigationAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);

        try {
            configId = JsonUtils.getString(data, "configId");
            screenId = JsonUtils.getString(data, "screenId");

            // isEmpty treats null and "" alike. For example, a configId of "" together with a
            // missing screenId is rejected.
            if(TextUtils.isEmpty(configId) && TextUtils.isEmpty(screenId)) {
                throw new InvalidConfigurationException("At least one of configId or screenId " +
                        "must be defined for this action type");
            }

            final JsonObject options = JsonUtils.getJsonObject(data, "options");
            // Wraps the raw options object in BindableJson so it can be handed out as a Bindable;
            // if the object is absent the field is null.
            this.options = (options != null) ? new BindableJson(options) : null;

            final JsonObject collection = JsonUtils.getJsonObject(data, "collection");
            // The resolver is built by the DelegationRegistry singleton from the "collection"
            // object; if the key is absent the field is null.
            this.collection = (collection != null) ? DelegationRegistry.getInstance().createBindableResolver(collection) : null;

            // Example: "addToBackStack": false gives autoRemove true. If the key is omitted it
            // defaults to true, so autoRemove is false. clearBackStack defaults to false.
            autoRemove = !JsonUtils.optBoolean(data, "addToBackStack", true);
            clearBackStack = JsonUtils.optBoolean(data, "clearBackStack", false);

            extras = null;
        } catch(RuntimeException re) {
            throw new InvalidConfigurationException(re);
        }
    }

    private NavigationAction(@Nullable String configId, @Nullable String screenId,
                             @Nullable BindableResolver collection, @Nullable Bindable options,
                             boolean autoRemove, boolean clearBackStack, @Nullable Bundle extras,
                             @Nullable Action[] onSuccess, @Nullable Action[] onFail)
            throws InvalidConfigurationException {
        // Programmatic instances always carry the action type "Navigation".
        super("Navigation", onSuccess, onFail);

        this.screenId = screenId;
        this.configId = configId;
        this.collection = collection;
        this.options = options;
        this.autoRemove = autoRemove;
        this.clearBackStack = clearBackStack;
        this.extras = extras;

        // Checked after all final fields are assigned; it throws only when both ids are null.
        if(this.configId == null && this.screenId == null) {
            throw new InvalidConfigurationException("At least one of configId or screenId must be " +
                    "defined for this action type");
        }
    }

    @Nullable
    public final String getConfigId() {
        return configId;
    }

    @Nullable
    public final String getScreenId() {
        return screenId;
    }

    @Nullable
    public final Bindable getOptions() {
        return options;
    }

    @Nullable
    public final BindableResolver getCollection() {
        return collection;
    }

    public final boolean isAutoRemove() {
        return autoRemove;
    }

    public final boolean isClearBackStack() {
        return clearBackStack;
    }

    @Nullable
    public final Bundle getExtras() {
        return extras;
    }

    /**
     * Example: configId "home" while the current config id is "main" returns true. A null or empty
     * configId returns false without consulting ConfigManager, because of the short-circuit.
     */
    public final boolean isDifferentConfig() {
        // True when the action targets a UI config other than the currently loaded one
        return !TextUtils.isEmpty(this.configId) && !TextUtils.equals(this.configId, ConfigManager.getCurrentConfig().getId());
    }

    @Override
    public final int getActionCode() {
        // Returns the same code 2 as LinkAction and NavigationBackAction.
        return 2;
    }

    @CallSuper
    @Override
    public final String toString() {
        return super.toString() + ", mTargetUIConfigId=" + configId
                + ", mTargetScreenId=" + screenId
                + ", BindableResolver=" + collection
                + ", mScreenOptions=" + options + ", autoRemove=" + autoRemove
                + ", navigationIntentExtras=" + ArrayUtils.bundleToString(extras);
    }

    /**
     * Shortest overload: no extras; it delegates down the chain of overloads.
     */
    public static NavigationAction create(@Nullable String configId, @Nullable String screenId,
                                          @Nullable BindableResolver collection)
            throws InvalidConfigurationException {
        return create(configId, screenId, collection, null);
    }

    public static NavigationAction create(@Nullable String configId, @Nullable String screenId,
                                          @Nullable BindableResolver collection,
                                          @Nullable Bundle extras)
            throws InvalidConfigurationException {
        // Passes false for useDefinedUiConfig.
        return create(configId, screenId, collection, extras, false);
    }

    public static NavigationAction create(@Nullable String configId, @Nullable String screenId,
                                          @Nullable BindableResolver collection,
                                          @Nullable Bundle extras, boolean useDefinedUiConfig)
            throws InvalidConfigurationException {
        // Each create overload ends here. The result has null options, autoRemove false,
        // clearBackStack true, and no success or fail actions.
        return new NavigationAction(configId, screenId, collection, null, false, true,
                extras, null, null);
    }

    /**
     * Clones the template with a different resolver and copies the success and fail arrays with
     * Arrays.copyOf. The clone gets its own arrays, but the Action elements inside them are
     * shared. A null resolver returns the template itself, so callers must not assume they get a
     * new instance.
     */
    public static NavigationAction withResolver(@NonNull NavigationAction template,
                                                @Nullable BindableResolver withCollection)
            throws InvalidConfigurationException {
        final Action[] currentActions = template.getOnSuccessActions();
        final Action[] failActions = template.getOnFailActions();

        if(withCollection != null) {
            return new NavigationAction(template.configId, template.screenId, withCollection,
                    template.options, template.autoRemove, template.clearBackStack, template.extras,
                    (currentActions != null) ? Arrays.copyOf(currentActions, currentActions.length) : null,
                    (failActions != null) ? Arrays.copyOf(failActions, failActions.length) : null);
        } else {
            // No resolver to apply, so the same instance is returned
            return template;
        }
    }

    ///////////////////////////////////
    // Parcelable Implementations //
    /////////////////////////////////

    public static final Parcelable.Creator<NavigationAction> CREATOR = new Parcelable.Creator<NavigationAction>() {
        @Override
        public NavigationAction createFromParcel(Parcel in) {
            return new NavigationAction(in);
        }

        @Override
        public NavigationAction[] newArray(int size) {
            return new NavigationAction[size];
        }
    };

    private NavigationAction(@NonNull Parcel in) {
        super(in);

        screenId = in.readString();
        configId = in.readString();

        // Class loaders are passed so that readParcelable can find the concrete Parcelable
        // subclasses that were written.
        collection = in.readParcelable(BindableResolver.class.getClassLoader());
        options = in.readParcelable(Bindable.class.getClassLoader());

        // Booleans travel as ints, with 1 meaning true, matching writeToParcel.
        autoRemove = in.readInt() == 1;
        clearBackStack = in.readInt() == 1;

        extras = in.readBundle(getClass().getClassLoader());
    }

    @CallSuper
    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(screenId);
        dest.writeString(configId);

        dest.writeParcelable(collection, flags);
        dest.writeParcelable(options, flags);

        dest.writeInt(autoRemove ? 1 : 0);
        dest.writeInt(clearBackStack ? 1 : 0);

        // Extras are written last, so the parcel constructor must read them last as well.
        dest.writeBundle(extras);
    }

}
