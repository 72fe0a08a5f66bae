/*
 * Unit tests for small shared helpers, run under Robolectric so Bundle and Parcel behave as on a
 * device. The helpers covered are JSON lookups that fall back to null or a default, a prefix
 * trie's longest match, reading typed Parcelable arrays back from a parcel, and joining arrays.
 * Each test builds its input inline and checks the helpers' results.
 */
package com.evrinor.commonutilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import com.evrinor.commonutilities.collections.PrefixTrie;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void jsonLookupsOnAbsentOrOtherKeysGiveNullOrTheDefault() {
        // The keys cover each case: a string, a JSON null, a nested object, and a boolean false
        // that must win over a true default.
        final JsonObject json = new JsonParser().parse("{\"a\":\"x\",\"n\":null,\"o\":{\"k\":1},\"flag\":false}").getAsJsonObject();

        assertEquals("x", JsonUtils.getString(json, "a"));
        assertNull(JsonUtils.getString(json, "missing"));
        // A JSON null and a non-string value both give null, the same as a missing key.
        assertNull(JsonUtils.getString(json, "n"));
        assertNull(JsonUtils.getString(json, "o"));
        assertNull(JsonUtils.getJsonObject(json, "a"));
        // A null object gives null rather than throwing.
        assertNull(JsonUtils.getJsonArray(null, "a"));
        assertEquals("d", JsonUtils.optString(json, "n", "d"));
        assertEquals(7, JsonUtils.optInt(json, "missing", 7));
        assertFalse(JsonUtils.optBoolean(json, "flag", true));
    }

    @Test
    public void prefixTrieMatchesTheLongestKey() {
        final PrefixTrie<String> trie = new PrefixTrie<>();
        trie.put("!", "not");
        trie.put("!=", "notEquals");
        trie.put("<", "less");

        // Both "!" and "!=" are prefixes of "!= 3"; the longer key wins.
        assertEquals("notEquals", trie.matchPrefix("!= 3"));
        assertEquals("not", trie.matchPrefix("!{model.live}"));
        // No key begins "== 3", and an empty input matches nothing.
        assertNull(trie.matchPrefix("== 3"));
        assertNull(trie.matchPrefix(""));
    }

    @Test
    public void parcelableArraysRoundTripWithTheirType() {
        final Bundle first = new Bundle();
        first.putString("k", "v");
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelableArray(new Bundle[]{first, new Bundle()}, 0);
        // A null array goes second, so the second read sees it.
        parcel.writeParcelableArray(null, 0);
        // Rewinds so the reads start at the first array.
        parcel.setDataPosition(0);

        final Bundle[] read = ParcelUtils.readParcelableArray(parcel, Bundle.class, Bundle[].class);
        assertEquals(2, read.length);
        assertEquals("v", read[0].getString("k"));
        // The second read returns the null written above.
        assertNull(ParcelUtils.readParcelableArray(parcel, Bundle.class, Bundle[].class));
        parcel.recycle();
    }

    @Test
    public void concatJoinsEveryArrayInOrder() {
        // The null among the extra arrays adds nothing: {"a"} plus {"b"}, null, {"c"} gives
        // exactly three items in order.
        assertArrayEquals(new String[]{"a", "b", "c"}, ArrayUtils.concat(new String[]{"a"}, new String[][]{{"b"}, null, {"c"}}));
    }
}
