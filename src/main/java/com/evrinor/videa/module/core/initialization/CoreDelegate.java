/*
 * Maps each configuration action type string to the Action class that implements it, and builds
 * actions from their JSON by reflection. The constructor fills the type table and collects the
 * registrations from CoreCallbacks.create(); after that, the delegate only reads them. create
 * looks a type up and calls the class's public constructor that takes a JsonObject. An unknown
 * type throws UnsupportedTypeException, and every reflection failure becomes an
 * InvalidConfigurationException. getActionCodes and getRegistrations hand out the delegate's own
 * collections, not copies.
 */
package com.evrinor.videa.module.core.initialization;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.AddToCalendarAction;
import com.evrinor.videa.module.core.components.listeners.actions.AnalyticsAction;
import com.evrinor.videa.module.core.components.listeners.actions.AnalyticsScreenViewAction;
import com.evrinor.videa.module.core.components.listeners.actions.AuthenticationAction;
import com.evrinor.videa.module.core.components.listeners.actions.BooleanStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.ClearLocalStorageAction;
import com.evrinor.videa.module.core.components.listeners.actions.FavouriteStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.IAPAction;
import com.evrinor.videa.module.core.components.listeners.actions.LinkAction;
import com.evrinor.videa.module.core.components.listeners.actions.LocalStorageAction;
import com.evrinor.videa.module.core.components.listeners.actions.ModalAction;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationAction;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationBackAction;
import com.evrinor.videa.module.core.components.listeners.actions.OfflineStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.OkChallenge;
import com.evrinor.videa.module.core.components.listeners.actions.PasswordResetAction;
import com.evrinor.videa.module.core.components.listeners.actions.PlaybackAction;
import com.evrinor.videa.module.core.components.listeners.actions.Registration;
import com.evrinor.videa.module.core.components.listeners.actions.RemoveWatchHistoryAction;
import com.evrinor.videa.module.core.components.listeners.actions.ScreenTimerStartAction;
import com.evrinor.videa.module.core.components.listeners.actions.SelectAction;
import com.evrinor.videa.module.core.components.listeners.actions.SessionStorageAction;
import com.evrinor.videa.module.core.components.listeners.actions.ShareAction;
import com.evrinor.videa.module.core.components.listeners.actions.SoftKeyboardAction;
import com.evrinor.videa.module.core.components.listeners.actions.SwitchProfileAction;
import com.evrinor.videa.module.core.components.listeners.actions.UIDStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.UpdateUserAction;
import com.evrinor.videa.module.core.components.listeners.actions.UserRegistrationAction;
import com.evrinor.videa.module.core.components.listeners.actions.VisibilityAction;
import com.evrinor.videa.module.core.delegation.ActionDelegate;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.exceptions.UnsupportedTypeException;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The core's actions: the class of each configuration type, and the callbacks that do their work. */
final class CoreDelegate implements ActionDelegate
{
    /**
     * Several strings can share one class: "OpenModal" and "CloseModal" both map to ModalAction.
     * Lookup is an exact, case-sensitive match on the key.
     */
    private final Map<String, Class<? extends Action>> types = new HashMap<>();
    /**
     * Filled only in the constructor; as a HashSet, registrations that are equal to one another
     * are kept once.
     */
    private final Set<Registration> registrations = new HashSet<>();

    CoreDelegate()
    {
        this.put(NavigationAction.class, "Navigation");
        this.put(NavigationBackAction.class, "NavigationBack");
        this.put(LinkAction.class, "Link");
        // ModalAction is built for both types from the action data alone, because the matched type
        // string is not passed to the constructor.
        this.put(ModalAction.class, "OpenModal", "CloseModal");
        this.put(VisibilityAction.class, "Expand", "Collapse");
        this.put(SelectAction.class, "Select");
        this.put(SoftKeyboardAction.class, "OpenSoftKeyboard", "CloseSoftKeyboard");
        this.put(ScreenTimerStartAction.class, "ScreenTimerStart");
        this.put(BooleanStoreAction.class, "SaveBoolean");
        this.put(LocalStorageAction.class, "SaveLocal", "RemoveLocal");
        this.put(SessionStorageAction.class, "SaveSession", "RemoveSession");
        this.put(UIDStoreAction.class, "SaveUID", "RemoveUID");
        this.put(FavouriteStoreAction.class, "AddFavourite", "RemoveFavourite");
        this.put(ClearLocalStorageAction.class, "ClearLocalStorage");
        this.put(RemoveWatchHistoryAction.class, "RemoveWatchHistory");
        this.put(OfflineStoreAction.class, "SaveOffline", "DeleteOffline", "CancelOffline");
        this.put(AuthenticationAction.class, "Authentication");
        this.put(UserRegistrationAction.class, "UserRegistration");
        this.put(PasswordResetAction.class, "PasswordReset");
        this.put(UpdateUserAction.class, "UpdateUser");
        this.put(SwitchProfileAction.class, "SwitchProfile");
        this.put(IAPAction.class, "IAP");
        this.put(ShareAction.class, "Share");
        this.put(AddToCalendarAction.class, "AddToCalendar");
        this.put(AnalyticsAction.class, "Analytics");
        this.put(AnalyticsScreenViewAction.class, "AnalyticsScreenView");
        this.put(OkChallenge.class, "OkChallenge");
        this.put(PlaybackAction.class, "Playback");
        // addAll copies the elements, so the delegate keeps no link to the collection that
        // CoreCallbacks.create returns.
        this.registrations.addAll(CoreCallbacks.create());
    }

    /**
     * A type already present is silently replaced, so the last put for a string wins; calling it
     * with no types changes nothing.
     */
    private void put(final Class<? extends Action> actionClass, final String... actionTypes)
    {
        for (final String type : actionTypes)
        {
            this.types.put(type, actionClass);
        }
    }

    @NonNull
    @Override
    public Action create(@NonNull final String actionType, @NonNull final JsonObject actionData) throws InvalidConfigurationException
    {
        // For example, "Expand" finds VisibilityAction, while "expand" finds null and is rejected
        // before any reflection.
        final Class<? extends Action> actionClass = this.types.get(actionType);
        if (actionClass == null)
        {
            throw new UnsupportedTypeException("Unsupported action type: " + actionType, null);
        }
        try
        {
            // getConstructor sees only public constructors, so a class without a public
            // (JsonObject) constructor ends in NoSuchMethodException, which is caught below.
            return actionClass.getConstructor(JsonObject.class).newInstance(actionData);
        }
        catch (final InvocationTargetException e)
        {
            // Here the constructor itself threw. An InvalidConfigurationException from it is
            // rethrown unchanged, and any other cause, including a runtime exception, is wrapped.
            // This catch must come before the broader one, since InvocationTargetException is a
            // ReflectiveOperationException.
            throw (e.getCause() instanceof InvalidConfigurationException) ? (InvalidConfigurationException) e.getCause() : new InvalidConfigurationException(e.getCause());
        }
        catch (final ReflectiveOperationException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    @Override
    public Set<String> getActionCodes()
    {
        // The key set is a live view of the table, so removing a code through it also removes that
        // type from the delegate.
        return this.types.keySet();
    }

    @Override
    public Set<Registration> getRegistrations()
    {
        // Returns the internal set itself, so any change a caller makes to it is seen by the
        // delegate.
        return this.registrations;
    }
}
