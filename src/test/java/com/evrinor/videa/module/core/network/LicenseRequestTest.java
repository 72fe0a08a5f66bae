/*
 * The first test builds a license request and checks the form factor, OS and app id in its JSON
 * body. It then sends the request through a Volley queue and checks that a result of 0 is both
 * passed to the callback and stored, so loadStored returns it. The second test checks how
 * NetworkRequestHelper decodes text: a UTF-16BE body with a byte order mark, a Latin-1 body
 * without headers, and a UTF-8 body whose Content-Type charset takes priority over an ISO-8859-1
 * fallback.
 */
package com.evrinor.videa.module.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.AppConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LicenseRequestTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void theLicenceServerRefusesAndTheRefusalIsKept() throws Exception
    {
        final Application context = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda store the license, since a captured local variable
        // cannot be reassigned.
        final LicenseRequest.VideaLicense[] answer = new LicenseRequest.VideaLicense[1];
        final LicenseRequest request = LicenseRequest.create(context, license -> {
            answer[0] = license;
            // The callback saves the license itself, which is why loadStored finds it after the
            // response arrives.
            license.save(context);
        }, null);
        final JsonObject sent = new JsonParser().parse(new String(request.getBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("phone", sent.get("form_factor").getAsString());
        assertEquals("android", sent.get("os").getAsString());
        assertEquals(AppConstants.APP_ID, sent.get("app_id").getAsString());
        // Nothing is stored before the request is sent, so the later check shows the value came
        // from this response.
        assertNull(LicenseRequest.VideaLicense.loadStored(context));

        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
        // Volley delivers the response asynchronously, so the test waits until the callback has
        // filled the array.
        AppTestSupport.waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].getResult());
        assertEquals(0, LicenseRequest.VideaLicense.loadStored(context).getResult());
        // Stops the queue's dispatcher threads once the test no longer needs them.
        queue.stop();
    }

    @Test
    public void responsesAreReadInTheCharsetThatTheirHeadersOrMarkGive() throws Exception
    {
        // The leading U+FEFF is encoded as the byte order mark FE FF. Decoding has to detect it
        // from the bytes, because the response has no headers.
        final byte[] utf16 = "\uFEFF{\"title\":\"Caf\u00e9\"}".getBytes(StandardCharsets.UTF_16BE);
        assertEquals("Caf\u00e9", NetworkRequestHelper.parseJsonObject(new NetworkResponse(utf16)).get("title").getAsString());

        final byte[] latin = "Caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
        // With no headers, the single Latin-1 byte for é must still decode to é.
        assertEquals("Caf\u00e9", NetworkRequestHelper.stringFromResponse(new NetworkResponse(latin)));
        final NetworkResponse utf8 = new NetworkResponse(200, "Caf\u00e9".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "text/plain; charset=utf-8"), false);
        // The header's utf-8 charset wins over the ISO-8859-1 argument. Decoding é's two UTF-8
        // bytes as ISO-8859-1 would give two characters instead.
        assertEquals("Caf\u00e9", NetworkRequestHelper.stringFromResponse(utf8, "ISO-8859-1"));
    }
}
