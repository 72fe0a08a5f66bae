/*
 * Ties an action to the work that carries it out and to whoever waits for its result. A caller
 * wraps the action, its context, dispatcher, component, optional bindable holder and optional
 * listener in an EventImpl and passes it to onEvent. The callback ends by calling
 * Results.complete(event, result), which hands the outcome to the event's listener if there is
 * one. FollowUp lets one step's result be passed on to an outer listener.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;

/** Does the work of an action; it completes the event with its result. */
public interface ActionCallback<T extends Action>
{
    /**
     * The result reaches the caller only through the event's listener, so an implementation
     * finishes by completing the event, usually via Results.complete(event, result).
     */
    void onEvent(ActionEvent<? extends T> event);

    /** Hears an action's result. */
    interface Listener
    {
        void onResult(boolean result);
    }

    /** An action to run, with where it runs. */
    interface ActionEvent<T extends Action>
    {
        T getAction();

        Context getContext();

        ActionDispatcher getDispatcher();

        BindableComponent getComponent();

        /**
         * Null where the action runs without a data item.
         */
        @Nullable
        BindableHolder getBindableHolder();

        /**
         * Null where nobody waits for the result; Results.complete then does nothing.
         */
        @Nullable
        Listener getListener();
    }

    /**
     * Holds the constructor arguments as final fields and returns each unchanged, so an event
     * never changes after it is built.
     */
    final class EventImpl<T extends Action> implements ActionEvent<T>
    {
        private final Context context;
        private final ActionDispatcher dispatcher;
        private final BindableComponent component;
        private final BindableHolder bindableHolder;
        private final T action;
        private final Listener listener;

        public EventImpl(final Context context, final ActionDispatcher dispatcher, final BindableComponent component,
                         @Nullable final BindableHolder bindableHolder, final T action, @Nullable final Listener listener)
        {
            this.context = context;
            this.dispatcher = dispatcher;
            this.component = component;
            this.bindableHolder = bindableHolder;
            this.action = action;
            this.listener = listener;
        }

        @Override
        public T getAction()
        {
            return this.action;
        }

        @Override
        public Context getContext()
        {
            return this.context;
        }

        @Override
        public ActionDispatcher getDispatcher()
        {
            return this.dispatcher;
        }

        @Override
        public BindableComponent getComponent()
        {
            return this.component;
        }

        @Override
        public BindableHolder getBindableHolder()
        {
            return this.bindableHolder;
        }

        @Override
        public Listener getListener()
        {
            return this.listener;
        }

        @Override
        public String toString()
        {
            // Shows only the action, through its own toString, so two events for the same action
            // print alike.
            return "ActionEvent[" + this.action + "]";
        }
    }

    /** Passes a result on to the listener it wraps, if any. */
    class FollowUp implements Listener
    {
        /**
         * May be null; onResult then drops the result, because Results.complete skips a null
         * listener.
         */
        @Nullable private final Listener listener;

        public FollowUp(@Nullable final Listener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onResult(final boolean result)
        {
            Results.complete(this.listener, result);
        }
    }

    /** Completes events and listeners; a null listener is ignored. */
    final class Results
    {
        private Results()
        {
        }

        public static void complete(@Nullable final Listener listener, final boolean result)
        {
            // This null check lets every caller complete a listener without testing it first.
            if (listener != null)
            {
                listener.onResult(result);
            }
        }

        public static void complete(@NonNull final ActionEvent<?> event, final boolean result)
        {
            // Completes the event's own listener, so callbacks need neither fetch it nor check it
            // for null.
            complete(event.getListener(), result);
        }
    }
}
