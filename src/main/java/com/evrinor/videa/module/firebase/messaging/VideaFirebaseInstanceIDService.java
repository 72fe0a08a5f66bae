/*
 * Receives Firebase Cloud Messaging token refreshes and passes each one to every
 * TokenRefreshListener held by the shared FirebaseMessagingRegistry, giving each the application
 * context.
 */
package com.evrinor.videa.module.firebase.messaging;

import android.content.Context;

import com.evrinor.commonutilities.Logger;
import com.google.firebase.iid.FirebaseInstanceIdService;

public final class VideaFirebaseInstanceIDService
	extends FirebaseInstanceIdService
{
	private static final String TAG = Logger.getTag(VideaFirebaseInstanceIDService.class);

//IMPLEMENTATION
//////////////////////////////////

	@Override
	public final void onTokenRefresh()
	{
		Logger.info(TAG, "New FCM Token received");

		// The application context is fetched once and the same instance goes to all listeners.
		final Context context = getApplicationContext();
		for(TokenRefreshListener tokenRefreshListener : FirebaseMessagingRegistry.getInstance().getTokenRefreshListeners())
		{
			tokenRefreshListener.onTokenRefresh(context);
		}
	}
}
