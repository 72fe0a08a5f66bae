package com.evrinor.videa.module.core.delegation;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.Registration;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.Set;

/**
 * Creates the actions of the configuration types it names, and registers the callbacks that do
 * their work.
 */
public interface ActionDelegate
{
    /** Creates the action of the given type from its configuration. */
    @NonNull
    Action create(@NonNull String actionType, @NonNull JsonObject actionData) throws InvalidConfigurationException;

    /** The action types this delegate creates. */
    Set<String> getActionCodes();

    /** Which callback handles which action class. */
    Set<Registration> getRegistrations();
}
