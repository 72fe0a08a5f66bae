/*
 * Checks the delegation registry singleton. Fetching it twice gives the same instance with an
 * unchanged action-delegate count. From JSON it builds actions, delegates and components by their
 * "type" field, and it refuses an unknown type. It also counts the default message listeners in
 * the messaging registry and expects exactly one.
 */
package com.evrinor.videa.module.core.delegation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrinor.videa.module.core.bundled.delegates.defaults.DefaultDelegate;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationAction;
import com.evrinor.videa.module.core.exceptions.UnsupportedTypeException;
import com.evrinor.videa.module.core.videoplayers.controls.VideoPlayerControlsSettingsProvider;
import com.evrinor.videa.module.firebase.messaging.FirebaseMessagingRegistry;
import com.evrinor.videa.module.firebase.messaging.MessageListener;
import com.evrinor.videa.module.firebase.messaging.delegation.FirebaseListeners;
import com.evrinor.videa.stubs.player.StandInPlayerFragment;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegistrationTest
{
    @Test
    public void loadingTheAppRegistersEachModuleOnce() throws Exception
    {
        final DelegationRegistry registry = DelegationRegistry.getInstance();
        // The count is taken before the second getInstance call, so the test can show that
        // fetching again registers nothing more.
        final int actionDelegates = registry.getActionDelegates().size();
        assertSame(registry, DelegationRegistry.getInstance());
        assertEquals(actionDelegates, registry.getActionDelegates().size());

        assertSame(DefaultDelegate.getInstance(), registry.getIntentDelegate());
        assertTrue(registry.createAction(new JsonParser().parse("{\"type\":\"Navigation\",\"screenId\":\"home\"}").getAsJsonObject()) instanceof NavigationAction);
        assertTrue(registry.createDelegate(new JsonParser().parse("{\"type\":\"PlayerControls\",\"visible\":false}").getAsJsonObject())
                instanceof VideoPlayerControlsSettingsProvider.VideoPlayerControlsSettings);
        assertTrue(registry.createDelegate(new JsonParser().parse("{\"type\":\"Default\"}").getAsJsonObject()) instanceof StandInPlayerFragment);
        // Only default listeners are counted, so listeners of other kinds in the registry do not
        // affect the expected count of one.
        int defaultListeners = 0;
        for (final MessageListener listener : FirebaseMessagingRegistry.getInstance().getMessageListeners())
        {
            defaultListeners += (listener instanceof FirebaseListeners.DefaultMessageListener) ? 1 : 0;
        }
        assertEquals(1, defaultListeners);
        try
        {
            registry.createComponent(new JsonParser().parse("{\"type\":\"Unknown\"}").getAsJsonObject(), null, null);
            // Reached only if createComponent returns normally. An AssertionError is not an
            // UnsupportedTypeException, so it escapes the catch and fails the test.
            throw new AssertionError("An unknown type is refused");
        }
        catch (final UnsupportedTypeException expected)
        {
            // refused
        }
    }
}
