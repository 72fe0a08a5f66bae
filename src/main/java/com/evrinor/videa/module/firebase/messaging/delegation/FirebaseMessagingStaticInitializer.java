/*
 * Wires the Firebase Messaging module into the delegation system when this class is initialized.
 * The static block registers the singleton FirebaseMessagingRegistry with DelegationRegistry,
 * attaches a default message listener and then registers a FirebaseDelegate.
 */
package com.evrinor.videa.module.firebase.messaging.delegation;

import android.support.annotation.Keep;

import com.evrinor.videa.module.core.delegation.ComponentDelegate;
import com.evrinor.videa.module.core.delegation.Delegate;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.StaticInitializer;
import com.evrinor.videa.module.firebase.messaging.FirebaseMessagingRegistry;

/**
 * <p>A {@link com.evrinor.videa.module.core.delegation.StaticInitializer} which initializes the Firebase Messaging module.</p>
 *
 */
@SuppressWarnings("UnusedDeclaration")
@Keep
public final class FirebaseMessagingStaticInitializer
	implements StaticInitializer
{
	static
	{
		final DelegationRegistry registry = DelegationRegistry.getInstance();
		FirebaseMessagingRegistry firebaseMessagingRegistry = FirebaseMessagingRegistry.getInstance();

		// The registry is registered under both delegate types it implements
		registry.register((Delegate)firebaseMessagingRegistry);
		registry.register((ComponentDelegate)firebaseMessagingRegistry);
		// The default listener goes into the same singleton registry that both messaging services
		// read their listeners from.
		firebaseMessagingRegistry.addListener(new FirebaseListeners.DefaultMessageListener());

		registry.register(new FirebaseDelegate());
	}
}
