package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.delegation.ActionDelegate;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>A placeholder action whose handler completes with the enabled state cached for its action type.</p>
 */
public final class DummyAction extends Action
{
    /**
     * Private, so JSON instances are built only by the handler's create method.
     */
    private DummyAction(final JsonObject actionDescription) throws InvalidConfigurationException
    {
        super(actionDescription);
    }

    public static final Creator<DummyAction> CREATOR = new Creator<DummyAction>()
    {
        @Override
        public DummyAction createFromParcel(Parcel in)
        {
            return new DummyAction(in);
        }

        @Override
        public DummyAction[] newArray(int size)
        {
            return new DummyAction[size];
        }
    };

    private DummyAction(final Parcel in)
    {
        super(in);
    }

    /**
     * @return the {@link ActionDelegate} that creates and handles {@link DummyAction}s for the action types
     * in {@link #CACHE}
     */
    @NonNull
    public static ActionDelegate getHandler()
    {
        return HANDLER;
    }

    /**
     * @param action the {@link Action} to test
     * @param <T> The type of the {@link Action}
     * @return the cached enabled state of the action's type, {@code true} if none is cached
     */
    private static <T extends DummyAction> boolean isActionEnabled(final T action)
    {
        // A type with no cached entry counts as enabled.
        return isEnabledFor(action.getActionType());
    }

    private static boolean isEnabledFor(final String actionType)
    {
        return lookupEnabled(actionType, true);
    }

    /**
     * @param actionType the action whose name is the key of the {@link Map}
     * @param fallback a fallback value to use on the result if the lookup fails
     * @return the cached value for the action type, or {@code fallback} if there is none
     */
    private static boolean lookupEnabled(final String actionType, final boolean fallback)
    {
        final Boolean result = CACHE.get(actionType);
        // A missing key and a stored null both fall back, so unboxing never sees null.
        return result != null ? result : fallback;
    }

    //Private Constants
    private static final String TAG = Logger.getTag(DummyAction.class);

    /**
     * An ArrayMap, which is not synchronized. Nothing in this class writes to it.
     */
    private static final Map<String, Boolean> CACHE =
            new ArrayMap<>();

    private static final ActionDelegate HANDLER =
            new ActionDelegate()
            {
                // Filled in the instance initialiser, so the DummyAction callback is registered
                // once the handler is built.
                private final Set<Registration> registrations = new HashSet<>();
                {
                    registrations.add(
                            new ActionRegistration<>(
                                    DummyAction.class,
                                    new ActionCallback<DummyAction>()
                                    {
                                        @Override
                                        public final void onEvent(final ActionCallback.ActionEvent<? extends DummyAction> event)
                                        {
                                            Logger.debug(TAG, "DummyAction executed: " + event);

                                            // Completes with the cached state for the action's
                                            // type, which is true when nothing is cached.
                                            ActionCallback.Results.complete(event, isActionEnabled(event.getAction()));
                                        }
                                    }
                            )
                    );
                }
                /**
                 * <p>Creates the action appropriate for the supplied data.</p>
                 *
                 * @param actionType the action type as {@link String}
                 * @param actionData the {@link JsonObject JSON} representation of the action data
                 * @return a new {@link DummyAction} built from the supplied data
                 * @throws InvalidConfigurationException if the action can not be created from the supplied {@code actionData}
                 */
                @NonNull
                @Override
                public final Action create(final @NonNull String actionType, final @NonNull JsonObject actionData) throws InvalidConfigurationException
                {
                    // actionType is ignored. The base constructor reads the type from the "type"
                    // key in actionData.
                    return new DummyAction(actionData);
                }

                @Override
                public final Set<String> getActionCodes()
                {
                    // Returns the map's key set view, not a copy, so it reflects later changes to
                    // the cache.
                    return CACHE.keySet();
                }

                @Override
                public final Set<Registration> getRegistrations()
                {
                    return registrations;
                }
            };
}
