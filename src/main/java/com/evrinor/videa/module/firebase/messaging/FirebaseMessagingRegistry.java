/*
 * Holds the single shared registry of listeners for pushed messages and for token changes. It also
 * registers the messaging module as a delegate and a component delegate that offers no types.
 * Listeners come in through the two addListener overloads. The getters hand out the live lists
 * rather than copies, so holders see listeners added later.
 */
package com.evrinor.videa.module.firebase.messaging;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.delegation.ComponentDelegate;
import com.evrinor.videa.module.core.delegation.Delegate;
import com.evrinor.videa.module.core.exceptions.UnsupportedTypeException;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messaging module's registry: the listeners of pushed messages and of token changes. As a
 * delegate, messaging adds no configuration types of its own.
 */
public final class FirebaseMessagingRegistry implements Delegate, ComponentDelegate
{
    private static final FirebaseMessagingRegistry INSTANCE = new FirebaseMessagingRegistry();

    /**
     * With copy-on-write lists, adding a listener during an iteration does not disturb that
     * iteration. Adding the same listener twice registers it twice, because nothing checks for
     * duplicates.
     */
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<TokenRefreshListener> tokenRefreshListeners = new CopyOnWriteArrayList<>();

    private FirebaseMessagingRegistry()
    {
    }

    @NonNull
    public static FirebaseMessagingRegistry getInstance()
    {
        return INSTANCE;
    }

    public void addListener(@NonNull final MessageListener listener)
    {
        this.messageListeners.add(listener);
    }

    public void addListener(@NonNull final TokenRefreshListener listener)
    {
        this.tokenRefreshListeners.add(listener);
    }

    @NonNull
    public List<MessageListener> getMessageListeners()
    {
        return this.messageListeners;
    }

    @NonNull
    public List<TokenRefreshListener> getTokenRefreshListeners()
    {
        return this.tokenRefreshListeners;
    }

    @Override
    public Set<String> getDelegateTypes()
    {
        // No types are listed. createDelegate and createComponent throw UnsupportedTypeException
        // for any type they receive, and the message names that type.
        return Collections.emptySet();
    }

    @Override
    public Object createDelegate(final String type, final JsonObject json) throws UnsupportedTypeException
    {
        throw new UnsupportedTypeException("Messaging creates no " + type, null);
    }

    @Override
    public Set<String> getComponentTypes()
    {
        return Collections.emptySet();
    }

    @Override
    public BindableComponent createComponent(final String type, final JsonObject json, final ComponentBase parent, final Bindable bindable)
        throws UnsupportedTypeException
    {
        throw new UnsupportedTypeException("Messaging creates no " + type, null);
    }
}
