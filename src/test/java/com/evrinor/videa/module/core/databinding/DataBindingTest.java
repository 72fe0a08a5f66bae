/*
 * Robolectric tests of binding evaluation: text with braced paths resolves against a JSON or XML
 * model and against app-level value and session stores, conditional expressions follow operator
 * precedence and reject malformed input, and bindables and conditions keep their values through
 * parcels, the bindable serializer and intent extras. Each DataBinder here is built around a
 * single bindable by the binder helper.
 */
package com.evrinor.videa.module.core.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.cms.models.BindableXml;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericJsonAsset;
import com.evrinor.videa.module.core.cms.models.parsers.xml.XmlParser;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.StateBindable;
import com.evrinor.videa.module.core.databinding.bindables.ValueBindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableSerializer;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBinding;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingParserException;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest
{
    /**
     * Shared model holding a string, a boolean, a number, an array, a nested array and a key
     * containing a dot.
     */
    private static final JsonObject ITEM = new JsonParser().parse("{\"title\":\"Sintel\",\"live\":false,\"count\":3,\"tags\":[\"a\",\"b\"],"
            + "\"grid\":[[1,2],[3,4]],\"nested\":{\"x.y\":{\"z\":\"deep\"}}}").getAsJsonObject();

    @Before
    public void registerModules()
    {
        // Called only for the side effect of creating the registry before each test; the returned
        // instance is not kept.
        DelegationRegistry.getInstance();
    }

    private static DataBinder binder(final Bindable bindable)
    {
        return new DataBinder.Builder().withBindable(bindable).build();
    }

    @Test
    public void bindingsResolveAgainstContentAndAppState() throws Exception
    {
        final DataBinder json = binder(new BindableJson(ITEM));
        assertEquals("Watch Sintel now", json.evaluate("Watch {model.title} now"));
        assertEquals("b", json.evaluate("{model.tags[1]}"));
        // An empty index gives the array's length: tags holds two items, so "2".
        assertEquals("2", json.evaluate("{model.tags[]}"));
        // grid[1] is the row [3,4], and its index 0 is 3.
        assertEquals("3", json.evaluate("{model.grid[1][0]}"));
        // Backquotes keep "x.y" as one key, so the path reaches nested, then x.y, then z.
        assertEquals("deep", json.evaluate("{model.nested.`x.y`.z}"));
        // A missing path, in the model or under app, resolves to an empty string.
        assertEquals("", json.evaluate("{model.missing.path}"));
        assertEquals("", json.evaluate("{app.unknown}"));
        // With auto-brace on, the whole text is read as one binding with no braces needed.
        assertEquals("Sintel", json.withAutoBrace(true).evaluate("model.title"));

        ValueBindable.getLocal().put("uid", "v2");
        StateBindable.getSession().put("token", "abc");
        assertEquals("v2 abc", json.evaluate("{app.local.uid} {app.session.token}"));

        final DataBinder xml = binder(new BindableXml(XmlParser.parse("<feed><item id=\"1\" kind=\"a\">One</item><item id=\"2\" kind=\"b\">Two</item></feed>")));
        // item[1] is the second item, and @xmlNodeText gives its text, "Two".
        assertEquals("Two", xml.evaluate("{model.feed.item[1].@xmlNodeText}"));
        // The filter picks the item whose kind attribute is "b" and reads its id attribute, "2".
        assertEquals("2", xml.evaluate("{model.feed.item[kind=\"b\"].id}"));
    }

    @Test
    public void conditionsFollowPrecedenceAndSurviveParcels() throws Exception
    {
        final DataBinder json = binder(new BindableJson(ITEM));
        // && binds tighter than ||, so (false && false) || true is true, while the parenthesised
        // form below gives false && true, which is false.
        assertTrue(ConditionalBinding.parse("false && false || true").evaluate(json));
        assertFalse(ConditionalBinding.parse("false && (false || true)").evaluate(json));
        assertTrue(ConditionalBinding.parse("!!true == true").evaluate(json));
        // count is 3, so both 3 >= 3 and 3 < 4 hold.
        assertTrue(ConditionalBinding.parse("{model.live} == false && {model.count} >= 3 && {model.count} < 4").evaluate(json));
        assertTrue(ConditionalBinding.parse("{model.title} != 'Bunny'").evaluate(json));
        // A null expression with true as the second argument evaluates to true.
        assertTrue(ConditionalBinding.parse(null, true).evaluate(json));

        // An unclosed parenthesis, a leading operator, empty braces and a trailing operator must
        // each throw the parser exception.
        for (final String malformed : new String[]{"(true && false", "&& true", "{}", "true &&"})
        {
            try
            {
                ConditionalBinding.parse(malformed);
                fail("Parsed: " + malformed);
            }
            catch (final ConditionalBindingParserException expected)
            {
                // refused
            }
        }

        // live is false in the model, so "live == true" is false and the negated condition is
        // true.
        final ConditionalBinding live = ConditionalBinding.parse("{model.live} == true").negate();
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(live, 0);
        parcel.setDataPosition(0);
        final ConditionalBinding restored = parcel.readParcelable(ConditionalBinding.class.getClassLoader());
        assertEquals(live.evaluate(json), restored.evaluate(json));
        assertTrue(restored.evaluate(json));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T parcelled(final T value)
    {
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        parcel.setDataPosition(0);
        // The cast is unchecked; the parcel is rewound to position 0 so the read starts at the
        // written value.
        return (T) parcel.readParcelable(value.getClass().getClassLoader());
    }

    private static Bindable streamed(final Bindable value) throws Exception
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        BindableSerializer.write(value, out);
        // Writes the bindable to bytes, then reads a new one back from those bytes.
        return BindableSerializer.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void bindablesSurviveParcelsStreamsAndIntents() throws Exception
    {
        final Bindable[] values = {new BindableJson(ITEM), new GenericJsonAsset(ITEM),
                new BindableXml(XmlParser.parse("<item id=\"1\">One</item>"))};
        for (final Bindable value : values)
        {
            final Bindable parcelled = parcelled(value);
            final Bindable streamed = streamed(value);
            assertEquals(value.getClass(), parcelled.getClass());
            assertEquals(value.getClass(), streamed.getClass());
            // The XML sample's root element is item, so its path starts there, while the JSON
            // models read title.
            final String path = (value instanceof BindableXml) ? "item.id" : "title";
            assertEquals(value.evaluate(path), parcelled.evaluate(path));
            assertEquals(value.evaluate(path), streamed.evaluate(path));
            // The bindable can be put in an intent extra without carrying file descriptors.
            assertFalse(new Intent().putExtra("bindable", value).hasFileDescriptors());
        }
    }
}
