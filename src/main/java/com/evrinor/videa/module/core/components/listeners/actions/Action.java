package com.evrinor.videa.module.core.components.listeners.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * <p>Base-class for actions that can be instantiated from JSON and interacted with. Facilitates the logic of traversing
 * follow-up actions.</p>
 */
public abstract class Action implements Parcelable
{
    //Private Members
    private final String actionType;
    /**
     * Each array is null when its JSON key is missing or holds an empty array. The has*Actions
     * checks treat null and empty alike.
     */
    private final Action[] onSuccessActions;
    private final Action[] onFailActions;

    /**
     * Reads in the order writeToParcel writes: type, success actions, fail actions. Subclasses
     * must read their own fields only after this super call.
     */
    protected Action(final @NonNull Parcel in)
    {
        actionType = in.readString();
        onSuccessActions = ParcelUtils.readParcelableArray(in, Action.class, Action[].class);
        onFailActions = ParcelUtils.readParcelableArray(in, Action.class, Action[].class);
    }

    /**
     * <p>Create an Action with the specified object.</p>
     *
     * @param actionDescription The JSON description of this action
     * @throws InvalidConfigurationException if the action JSON could not be parsed
     */
    protected Action(final @NonNull JsonObject actionDescription) throws InvalidConfigurationException
    {
        //Construct the Action using JSON
        try
        {
            // A missing "type" key makes get return null and throw. A non-string value also
            // throws. Both are reported as InvalidConfigurationException.
            actionType = actionDescription.get(JsonFields.TYPE).getAsString();
        }
        catch(final Exception e)
        {
            throw new InvalidConfigurationException("Failed to determine Action type", e);
        }

        final DelegationRegistry registry = DelegationRegistry.getInstance();

        //Determine the success actions if it exists
        final JsonArray successActionsJson = JsonUtils.getJsonArray(actionDescription, JsonFields.ON_SUCCESS_ACTIONS);
        // An empty array is treated like a missing key, so the field stays null.
        if(successActionsJson != null && successActionsJson.size() > 0)
        {
            onSuccessActions = new Action[successActionsJson.size()];

            int currentOnSuccessIndex = 0;
            // Each element must be a JSON object. Otherwise getAsJsonObject throws an unchecked
            // exception, and it is not converted here. Children are built through the registry, so
            // they can carry follow-ups of their own.
            for(final JsonElement onSuccessElem : successActionsJson)
            {
                //Create the component
                onSuccessActions[currentOnSuccessIndex] = registry.createAction(onSuccessElem.getAsJsonObject());
                currentOnSuccessIndex++;
            }
        }
        else
        {
            onSuccessActions = null;
        }

        //Determine the failure actions if they exist
        final JsonArray failActionsJson = JsonUtils.getJsonArray(actionDescription, JsonFields.ON_FAIL_ACTIONS);
        if(failActionsJson != null && failActionsJson.size() > 0)
        {
            onFailActions = new Action[failActionsJson.size()];

            int currentOnFailIndex = 0;
            for(final JsonElement onFailElem : failActionsJson)
            {
                //Create the component
                onFailActions[currentOnFailIndex] = registry.createAction(onFailElem.getAsJsonObject());
                currentOnFailIndex++;
            }
        }
        else
        {
            onFailActions = null;
        }
    }

    /**
     * Stores the arrays as given. Null means no follow-ups.
     */
    protected Action(final @Nullable String actionType, final @Nullable Action[] successActions, final @Nullable Action[] failActions)
    {
        this.actionType = actionType;
        this.onSuccessActions = successActions;
        this.onFailActions = failActions;
    }

    /**
     * <p>To be overridden/used by child classes so that their {@link #toString()} methods can call this super method to
     * be displayed in the subclass's version of {@code toString()}.</p>
     *
     * @return a string descriptor for this object
     */
    @CallSuper
    @Override
    public String toString()
    {
        // Arrays.toString calls toString on each follow-up, so nested actions appear in the
        // output. It prints "null" when there are none.
        return "mActionType=" + actionType + ", onSuccess=" + Arrays.toString(onSuccessActions) + ", onFailure=" +
                Arrays.toString(onFailActions);
    }

    /**
     * @return an int code for the type of this action; {@code 0} unless overridden.
     */
    public int getActionCode()
    {
        return 0;
    }

    protected final Action[] getOnSuccessActions()
    {
        return onSuccessActions;
    }

    protected final Action[] getOnFailActions()
    {
        return onFailActions;
    }

    public final String getActionType()
    {
        return actionType;
    }

    /**
     * @return {@code true} if this action has any follow-up actions regardless of success or failure results.
     */
    public final boolean hasFollowUpActions()
    {
        return hasOnSuccessActions() || hasOnFailActions();
    }

    /**
     * @return {@code true} if this action has at least one on-success follow-up action, {@code false} otherwise
     */
    public final boolean hasOnSuccessActions()
    {
        return onSuccessActions != null && onSuccessActions.length > 0;
    }

    /**
     * @return {@code true} if this action has at least one on-failure follow-up action, {@code false} otherwise
     */
    public final boolean hasOnFailActions()
    {
        return onFailActions != null && onFailActions.length > 0;
    }

    /**
     * <p>Uses the supplied {@link ActionDispatcher} to find the handler for this action and execute it. If this action
     * has success or failure actions assigned to it, then we execute those subsequent actions as well.</p>
     *
     * @param dispatcher the {@link ActionDispatcher} responsible for finding the handler of this action
     * @param uiContext the {@link Context} to run this action in
     * @param source the {@link BindableComponent} which triggered this action
     * @param bindable a {@link BindableHolder} that this action is being performed on
     * @param actionCallback the {@link ActionCallback.Listener} to be notified when this {@link Action} is completed.
     */
    public final void react(final @NonNull ActionDispatcher dispatcher, final @NonNull Context uiContext, 
            final @NonNull BindableComponent source, final @Nullable BindableHolder bindable,
                            final ActionCallback.Listener actionCallback)
    {
        Logger.debug(tag, "Reacting to action: " + this);

        try
        {
            // With follow-ups, the caller's callback is wrapped so that follow-ups run once the
            // result is known. Without them, the caller's callback is passed straight through.
            dispatcher.dispatch(this).onEvent(
                new ActionCallback.EventImpl<>(
                    uiContext, dispatcher, source, bindable, this,
                    hasFollowUpActions() ?
                        new ActionCallback.FollowUp(actionCallback)
                        {
                            @Override
                            public final void onResult(boolean result)
                            {
                                // The base result handling runs before the follow-ups are
                                // scheduled.
                                super.onResult(result);
                                runFollowUpActions(result, dispatcher, uiContext, source, bindable);
                            }
                        } : actionCallback
                )
            );
        }
        catch(final ActionNotSupportedException e)
        {
            // No handler was found, so the caller gets a false result. The fail follow-ups are not
            // run on this path.
            Logger.error(tag, "Failed to find ActionHandler that supports this action: " + this);
            ActionCallback.Results.complete(actionCallback, false);
        }
    }

    /**
     * Picks the success or fail list by result. Each follow-up is posted separately through
     * HandlerHelper, so they run later and independently. Their results go to no listener, but
     * each can still start its own follow-ups.
     */
    private void runFollowUpActions(final boolean success, final @NonNull ActionDispatcher dispatcher,
            final @NonNull Context uiContext,
            final @NonNull BindableComponent source, final @Nullable BindableHolder bindable)
    {
        // We load the on success/fail actions as requested
        if(success)
        {
            if(onSuccessActions != null && onSuccessActions.length > 0)
            {
                Logger.debug(tag, "Action [" + this + "] was successful: running " + onSuccessActions.length + " actions...");

                for(final Action onSuccessAction : onSuccessActions)
                {
                    // Each follow-up gets a null listener, so nothing upstream learns its result.
                    HandlerHelper.execute(
                        new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                onSuccessAction.react(dispatcher, uiContext, source, bindable, null);
                            }
                        }
                    );
                }
            }
        }
        else
        {
            if(onFailActions != null && onFailActions.length > 0)
            {
                Logger.debug(tag, "Action [" + this + "] failed: running " + onFailActions.length + " actions...");

                for(final Action onFailAction : onFailActions)
                {
                    HandlerHelper.execute(
                        new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                onFailAction.react(dispatcher, uiContext, source, bindable, null);
                            }
                        }
                    );
                }
            }
        }
    }

    /**
     * Must write in the same order the Parcel constructor reads. Subclasses call this first and
     * then append their own fields.
     */
    @Override
    @CallSuper
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(actionType);
        dest.writeParcelableArray(onSuccessActions, flags);
        dest.writeParcelableArray(onFailActions, flags);
    }

    @Override
    public final int describeContents()
    {
        // No file descriptors are held in the parcel data.
        return 0;
    }

    /**
     * Set per instance from the runtime object, so each subclass logs under its own tag. Field
     * initialisers run before the constructor body, so it is set before react can use it.
     */
    protected final String tag = Logger.getTag(this);

    /**
     * JSON keys read by the JSON constructor.
     */
    private static final class JsonFields
    {
        public static final String TYPE = "type";
        public static final String ON_SUCCESS_ACTIONS = "onSuccessActions";
        public static final String ON_FAIL_ACTIONS = "onFailActions";
        
        private JsonFields()
        {
        }
    }
}
