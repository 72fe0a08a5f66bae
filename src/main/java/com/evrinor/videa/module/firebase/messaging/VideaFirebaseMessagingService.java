/*
 * Receives incoming Firebase Cloud Messaging messages and forwards each one, with the application
 * context, to every message listener held by the shared FirebaseMessagingRegistry.
 */
package com.evrinor.videa.module.firebase.messaging;

import android.content.Context;

import com.evrinor.commonutilities.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public final class VideaFirebaseMessagingService
	extends FirebaseMessagingService
{
	private static final String TAG = Logger.getTag(VideaFirebaseMessagingService.class);

//IMPLEMENTATION
//////////////////////////////////

	@Override
	public final void onMessageReceived(RemoteMessage remoteMessage)
	{
		// The whole message is logged through its string form before dispatch, even when no
		// listener is registered.
		Logger.info(TAG, "onMessageReceived() called with: remoteMessage = [" + remoteMessage + "]");

		final Context context = getApplicationContext();
		for(MessageListener listener : FirebaseMessagingRegistry.getInstance().getMessageListeners())
		{
			listener.onMessageReceived(context, remoteMessage);
		}
	}
}
