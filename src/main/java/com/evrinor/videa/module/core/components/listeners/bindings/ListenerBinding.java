/*
 * Links a component event to an ordered list of actions. parse builds the list from a
 * configuration array by asking the delegation registry to create each action. The dispatcher
 * returned by getDispatcher then runs the actions one after another. It reads the live list, so
 * actions added later are run too.
 */
package com.evrinor.videa.module.core.components.listeners.bindings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.listeners.ComponentEvent;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.ActionCallback;
import com.evrinor.videa.module.core.components.listeners.actions.ActionDispatcher;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/** The actions that run when an event happens. */
public final class ListenerBinding
{
    private final ComponentEvent event;
    private final List<Action> actions = new ArrayList<>();
    /**
     * An inner instance that reads ListenerBinding.this.actions each time it runs, so it never
     * holds a copy of the list.
     */
    private final Dispatcher dispatcher = new Dispatcher()
    {
        @Override
        public void dispatch(final ActionDispatcher actionDispatcher, final Context context, final BindableComponent source,
                             @Nullable final BindableHolder bindable, @Nullable final ActionCallback.Listener listener)
        {
            for (final Action action : ListenerBinding.this.actions)
            {
                // Actions run in the order they were added, and each one gets the same listener,
                // so with several actions the listener is handed to each of them.
                action.react(actionDispatcher, context, source, bindable, listener);
            }
        }
    };

    public ListenerBinding(@NonNull final ComponentEvent event)
    {
        this.event = event;
    }

    /** The binding of the event to the actions that the configuration array describes. */
    public static ListenerBinding parse(@NonNull final ComponentEvent event, @Nullable final JsonArray actions) throws InvalidConfigurationException
    {
        final ListenerBinding binding = new ListenerBinding(event);
        // A null array gives a binding with no actions, and isEmpty then returns true.
        if (actions != null)
        {
            for (final JsonElement action : actions)
            {
                // Each element must be a JSON object, since Gson's getAsJsonObject throws on any
                // other element; an invalid action stops parsing with
                // InvalidConfigurationException.
                binding.add(DelegationRegistry.getInstance().createAction(action.getAsJsonObject()));
            }
        }
        return binding;
    }

    public void add(@NonNull final Action action)
    {
        this.actions.add(action);
    }

    public boolean isEmpty()
    {
        return this.actions.isEmpty();
    }

    public ComponentEvent getEvent()
    {
        return this.event;
    }

    public Dispatcher getDispatcher()
    {
        return this.dispatcher;
    }

    /** Runs each of the binding's actions as a reaction of the source. */
    public interface Dispatcher
    {
        void dispatch(ActionDispatcher actionDispatcher, Context context, BindableComponent source, @Nullable BindableHolder bindable,
                      @Nullable ActionCallback.Listener listener);
    }
}
