/*
 * Reads a sign-in response JSON into a token, a subscription flag and user data, and round-trips
 * the result through a Parcel. It then checks that two malformed responses, one without a token
 * and one whose user data has only an email, make the constructor throw IllegalArgumentException.
 */
package com.evrinor.videa.module.core.identity.authentication.cleeng.viagomiddleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInResponseTest
{
    private static JsonObject json(final String text)
    {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void aResponseIsReadIntoTokenSubscriptionAndUserDataAndAMalformedOneIsRefused()
    {
        final CleengViaGoAuthResponse response = new CleengViaGoAuthResponse(json("{\"token\":\"t1\",\"hasActiveSubscription\":true,"
                + "\"userData\":{\"currency\":\"EUR\",\"locale\":\"en_GB\",\"country\":\"GB\",\"email\":\"ann@example.org\"}}"));
        final Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // The parcel is rewound so that CREATOR reads from the first written value.
        parcel.setDataPosition(0);
        final CleengViaGoAuthResponse restored = CleengViaGoAuthResponse.CREATOR.createFromParcel(parcel);
        assertEquals("t1", restored.getToken());
        assertTrue(restored.hasActiveSubscription());
        assertEquals("ann@example.org", restored.getUserData().getEmail());

        // The first input lacks both token and userData; the second has userData containing only
        // an email.
        for (final String malformed : new String[]{"{\"hasActiveSubscription\":true}", "{\"token\":\"t1\",\"hasActiveSubscription\":true,\"userData\":{\"email\":\"a\"}}"})
        {
            try
            {
                new CleengViaGoAuthResponse(json(malformed));
                // fail throws AssertionError, which the catch below does not take, so a response
                // that is accepted fails the test.
                fail(malformed);
            }
            catch (final IllegalArgumentException expected)
            {
                // refused
            }
        }
    }
}
