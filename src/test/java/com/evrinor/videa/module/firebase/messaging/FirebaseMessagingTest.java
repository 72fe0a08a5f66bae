/*
 * Tests how Firebase events reach the app. A data message started on the messaging service reaches
 * every registered MessageListener with the application context and the message data, and one
 * notification is posted. An instance-id event reaches the TokenRefreshListener. A launch of
 * StartActivity that carries a "link" extra starts the link parser with that link and finishes.
 */
package com.evrinor.videa.module.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrinor.videa.module.core.activities.StartActivity;
import com.evrinor.videa.module.core.activities.ViewIntentParseActivity;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest
{
    /**
     * Android creates the Application, then starts the service with the message: a sandbox of this
     * test's own stands for that new process, in which nothing has loaded the modules before.
     */
    @Test
    @Config(instrumentedPackages = "com.evrinor.videa.module.firebase")
    public void aMessageToANewProcessReachesEveryListener()
    {
        // Filled in call order: the context, then the title, then "token", which lets the
        // assertions check it by index.
        final List<Object> heard = new ArrayList<>();
        // Listeners go into the shared registry before either service is built, so they are in
        // place when the events arrive.
        FirebaseMessagingRegistry.getInstance().addListener(new MessageListener()
        {
            @Override
            public void onMessageReceived(final Context context, final RemoteMessage message)
            {
                heard.add(context);
                heard.add(message.getData().get("title"));
            }
        });
        FirebaseMessagingRegistry.getInstance().addListener(new TokenRefreshListener()
        {
            @Override
            public void onTokenRefresh(final Context context)
            {
                heard.add("token");
            }
        });

        // The intent's extras serve as the message's data; startCommand(0, 1) delivers it with no
        // flags and start id 1.
        Robolectric.buildService(VideaFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "New episode").putExtra("body", "Watch it now").putExtra("link", "videa://app/screen/detail"))
                .create().startCommand(0, 1);
        // The listener must get the application itself, not the service, as its context.
        assertSame(RuntimeEnvironment.getApplication(), heard.get(0));
        assertEquals("New episode", heard.get(1));
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The message's title, body and link must produce exactly one posted notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // An instance-id event on the second service must reach the token listener registered
        // above.
        Robolectric.buildService(VideaFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        assertTrue(heard.contains("token"));
    }

    @Test
    public void aLaunchFromAMessageOpensItsLink()
    {
        // setup() runs the launch lifecycle through resume, so whatever StartActivity does on
        // start has already happened.
        final Activity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("link", "videa://app/screen/detail")).setup().get();
        final Intent next = shadowOf(start).getNextStartedActivity();
        // The link must be handed on unchanged as the data of an intent for
        // ViewIntentParseActivity.
        assertEquals(ViewIntentParseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("videa://app/screen/detail", next.getDataString());
        // StartActivity finishes itself after forwarding, so it does not stay in the back stack.
        assertTrue(start.isFinishing());
    }
}
