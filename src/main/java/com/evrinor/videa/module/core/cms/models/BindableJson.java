/*
 * Wraps a Gson JsonObject so it can serve as a bindable data source and travel through streams and
 * parcels. Lookups split a path into tokens and walk them one at a time through resolveToken,
 * which handles object members, array indexes and the empty-bracket count marker, and returns null
 * for anything it cannot reach. bindElement builds a new tree in which each string leaf is passed
 * through a DataBinder and turned into a boolean or number when the result reads as one.
 * Serialization writes the object as JSON text, to a stream through ParcelUtils or to a parcel
 * after the type marker.
 */
package com.evrinor.videa.module.core.cms.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Helper implementation of the {@link Bindable} interface for dealing with {@link Bindable.BindableType#JSON}
 * binding types.
 *
 */

public class BindableJson implements Bindable
{
    private static final String logTag = Logger.getTag(BindableJson.class);

    /**
     * The wrapped object; lookups, serialization, equality and hashing all read from it, and
     * nothing in this class modifies it.
     */
    private final JsonObject jsonObject;

    //**************************************************************************************************************************
    // Construction
    //**************************************************************************************************************************

    public BindableJson(final JsonObject jsonObject)
    {
        this.jsonObject = jsonObject;
    }

    /**
     * Reads back what writeToParcel stores after its type marker: one JSON string. Malformed text,
     * or text whose top level is not an object (getAsJsonObject then throws
     * IllegalStateException), surfaces as a Parser.ParserException instead of an unchecked
     * exception.
     */
    protected BindableJson(final Parcel source) throws Parser.ParserException
    {
        try
        {
            final String jsonString = source.readString();
            final JsonElement jsonElement = new JsonParser().parse(jsonString);
            this.jsonObject = jsonElement.getAsJsonObject();
        }
        catch (final RuntimeException e)
        {
            throw new Parser.ParserException(e);
        }
    }

    /**
     * Stream counterpart of writeTo; a top level that is not a JSON object, or any other runtime
     * failure while reading, is rethrown wrapped in an IOException.
     */
    public BindableJson(final InputStream inputStream) throws IOException
    {
        try
        {
            final JsonElement jsonElement = ParcelUtils.readJson(inputStream);
            this.jsonObject = jsonElement.getAsJsonObject();
        }
        catch (final RuntimeException e)
        {
            throw new IOException(e);
        }
    }

    public final JsonObject getJsonObject()
    {
        return this.jsonObject;
    }

    //**************************************************************************************************************************
    // DataBinder.Evaluator Overrides
    //**************************************************************************************************************************

    /** {@inheritDoc} */
    @Override
    public String evaluate(final String path)
    {
        // Returns null when the path cannot be resolved; results that are not plain primitives
        // follow the fallback in getStringByTokens.
        return BindableJson.getString(this.jsonObject, path);
    }

    //**************************************************************************************************************************
    // Bindable Overrides
    //**************************************************************************************************************************

    /** {@inheritDoc} */
    @Override
    public void writeTo(final OutputStream outputStream) throws IOException
    {
        ParcelUtils.writeJson(outputStream, this.jsonObject);
    }

    /** {@inheritDoc} */
    @Override
    public BindableType getType()
    {
        return BindableType.JSON;
    }

    //**************************************************************************************************************************
    // Static Methods
    //**************************************************************************************************************************

    public static String getString(final JsonElement jsonElement, final String path)
    {
        final String[] tokens = DataBinder.splitPath(path);
        return getStringByTokens(jsonElement, tokens);
    }

    /**
     * Prefers Gson's getAsString, which yields the raw value of a primitive (a string without
     * quotes, a number as text) and, for an array of exactly one element, that element's string.
     * Elements it refuses, such as objects, longer arrays or JsonNull, throw and fall back to
     * toString, so an object comes back as its JSON text and JsonNull as the word null.
     */
    private static String getStringByTokens(final JsonElement jsonElement, final String[] tokens)
    {
        final JsonElement resolvedElement = BindableJson.getElementByTokens(jsonElement, tokens);
        if (resolvedElement != null)
        {
            try
            {
                return resolvedElement.getAsString();
            }
            catch (final RuntimeException e)
            {
                return resolvedElement.toString();
            }
        }
        else
        {
            return null;
        }
    }

    public static JsonElement getElementAtPath(final JsonElement jsonElement, final String path)
    {
        return getElementByTokens(jsonElement, DataBinder.splitPath(path));
    }

    /**
     * An empty token array yields null rather than the starting element. Each token is resolved
     * against the result of the previous one, and traveledPath only feeds log messages. Type
     * mismatches that resolveToken does not catch itself, such as treating an array as an object,
     * throw a RuntimeException that is logged here at error level and turned into null.
     */
    private static JsonElement getElementByTokens(final JsonElement jsonElement, final String[] tokens)
    {
        if (tokens.length == 0)
        {
            return null;
        }

        try
        {
            String traveledPath = "root";
            JsonElement tracedElement = jsonElement;
            for (final String bindPart : tokens)
            {
                tracedElement = BindableJson.resolveToken(tracedElement, bindPart, traveledPath);
                traveledPath = bindPart;
            }
            return tracedElement;
        }

        catch (final RuntimeException e)
        {
            Logger.error(logTag, "Failed to find field: " + Arrays.toString(tokens), e);
            return null;
        }
    }

    /**
     * Safely resolves the given token on a JSON element
     *
     * @param jsonElement The JSON element
     * @param token The token to lookup
     * @param traveledPath The path traveled to this node (for debugging)
     *
     * @return The resolved element for the token
     */
    private static JsonElement resolveToken(final JsonElement jsonElement, final String token, final String traveledPath)
    {
        // A null element (a member missing higher up) or an empty remaining token ends the
        // recursion by returning the element as is, which is how a fully consumed token hands back
        // its value. Each call strips one piece off the token: for items[2] the member items is
        // looked up first, the remainder [2] then selects index 2, and the empty rest stops the
        // walk; m[0][1] is handled the same way, one bracket pair per call.
        if ((jsonElement != null) && (!TextUtils.isEmpty(token)))
        {
            if (token.startsWith("["))
            {
                try
                {
                    // Empty brackets request a count: items[] returns the array size, or on an
                    // object its number of members, as a number primitive. A bare [ throws
                    // StringIndexOutOfBoundsException here, which the catch below treats as an
                    // IndexOutOfBoundsException and turns into null.
                    if (token.charAt(1) == ']')
                    {
                        if (token.length() > 2)
                        {
                            Logger.debug(logTag, "Found marker for array length but there are additional tokens; additional tokens ignored: " + token.substring(2));
                        }

                        if (jsonElement instanceof JsonArray)
                        {
                            return new JsonPrimitive(jsonElement.getAsJsonArray().size());
                        }
                        else if (jsonElement instanceof JsonObject)
                        {
                            return new JsonPrimitive(jsonElement.getAsJsonObject().size());
                        }
                        else
                        {
                            throw new ClassCastException("Cannot access count of unknown JsonElement type");
                        }
                    }

                    // The text between the first [ and the first ] is the index; a non-number or
                    // an index outside the array is caught below, logged at debug level and yields
                    // null. The rest after ] becomes the next token. If the element is not an
                    // array, getAsJsonArray throws IllegalStateException, which is not caught here
                    // and reaches getElementByTokens.
                    final int arrayIndex = Integer.parseInt(token.substring(1, token.indexOf("]")));
                    return BindableJson.resolveToken(jsonElement.getAsJsonArray().get(arrayIndex),
                            (token.indexOf(']') == token.length() ? null : token.substring(token.indexOf(']') + 1)),
                            traveledPath + "[" + arrayIndex + "]"
                    );
                }
                catch (final NumberFormatException | IndexOutOfBoundsException e)
                {
                    Logger.debug(logTag, "Failed to extract array value; assume null: " + traveledPath + " @ " + token, e);
                    return null;
                }
            }
            else
            {
                if (token.indexOf('[') == -1)
                {
                    // No brackets means a plain member name; getAsJsonObject throws if the current
                    // element is not an object, and a missing member gives null, which the next
                    // call passes straight back.
                    return BindableJson.resolveToken(jsonElement.getAsJsonObject().get(token), null, token);
                }
                else
                {
                    // Splits a name carrying a selector, e.g. items[2] into items and [2], and
                    // resolves the bracket part against the member found.
                    final String newToken = token.substring(0, token.indexOf('['));
                    return BindableJson.resolveToken(jsonElement.getAsJsonObject().get(newToken), token.substring(newToken.length()), newToken);
                }
            }
        }
        else
        {
            return jsonElement;
        }
    }

    /**
     * Returns a new tree instead of modifying the input: arrays and objects are rebuilt member by
     * member, while numbers, booleans and JsonNull pass through as the same instances. Only string
     * primitives are evaluated by the DataBinder.
     */
    public static JsonElement bindElement(final DataBinder dataBinder, final JsonElement jsonElement)
    {
        if (jsonElement == null)
        {
            return null;
        }
        else if (jsonElement.isJsonArray())
        {
            final JsonArray jsonArray = new JsonArray();
            for (final JsonElement arrayElement : jsonElement.getAsJsonArray())
            {
                jsonArray.add(BindableJson.bindElement(dataBinder, arrayElement));
            }

            return jsonArray;
        }
        else if (jsonElement.isJsonObject())
        {
            final JsonObject jsonObject = new JsonObject();
            final Set<Map.Entry<String, JsonElement>> objMembers = jsonElement.getAsJsonObject().entrySet();
            for (final Map.Entry<String, JsonElement> objMember : objMembers)
            {
                jsonObject.add(objMember.getKey(), BindableJson.bindElement(dataBinder, objMember.getValue()));
            }
            return jsonObject;
        }
        else if (jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isString())
        {
            final String element = jsonElement.getAsString();
            if (element != null)
            {
                final String boundElement = dataBinder.evaluate(element);
                // Bound text equal to true or false in any letter case, e.g. TRUE, becomes a JSON
                // boolean instead of a string.
                if (boundElement.equalsIgnoreCase("true"))
                {
                    return new JsonPrimitive(true);
                }
                else if (boundElement.equalsIgnoreCase("false"))
                {
                    return new JsonPrimitive(false);
                }
                else
                {
                    // An empty result stays an empty string. Otherwise the characters are scanned,
                    // and only an optional leading minus, digits and at most one dot keep the text
                    // counted as numeric.
                    final char[] chars = boundElement.toCharArray();
                    switch (chars.length)
                    {
                        case 0 : return new JsonPrimitive(boundElement);
                        default :
                        {
                            boolean isNumber = true;
                            boolean isDecimal = false;

                            for (int i = 0; i < chars.length; i++)
                            {
                                if (i == 0 && chars[i] == '-')
                                {
                                    // allow a lead-in '-' to indicate negative numbers
                                }
                                else if (chars[i] == '.')
                                {
                                    if (isDecimal)
                                    {
                                        // if we already found a decimal, then we know this isn't a number
                                        isNumber = false;
                                        break;
                                    }
                                    else
                                    {
                                        // found a decimal, mark as such
                                        isDecimal = true;
                                    }
                                }
                                else if (!Character.isDigit(chars[i]))
                                {
                                    isNumber = false;
                                    break;
                                }
                            }

                            // Numeric text with a dot becomes a double (3.5), and without one a
                            // long (-12, or 007 as 7). The scan lets through some texts the
                            // parsers reject, such as a lone - or . or a digit run beyond the long
                            // range like 99999999999999999999; those are logged and kept as
                            // strings.
                            if (isNumber)
                            {
                                try
                                {
                                    if (isDecimal)
                                    {
                                        return new JsonPrimitive(Double.parseDouble(boundElement));
                                    }
                                    else
                                    {
                                        return new JsonPrimitive(Long.parseLong(boundElement));
                                    }
                                }
                                catch (final NumberFormatException e)
                                {
                                    Logger.error(logTag, "Thought we found a number but we could nto parse it into one: " + boundElement, e);
                                    return new JsonPrimitive(boundElement);
                                }
                            }
                            else
                            {
                                return new JsonPrimitive(boundElement);
                            }
                        }
                    }
                }
            }
            else
            {
                return null;
            }
        }

        return jsonElement;
    }

    //**************************************************************************************************************************
    // Object Overrides
    //**************************************************************************************************************************

    @Override
    public boolean equals(final Object obj)
    {
        // Equality compares the wrapped objects through DisplayUtils.areEqual, so two wrappers
        // around equal JSON compare equal; hashCode below hashes that same object, keeping the two
        // in step.
        return (this == obj)
                || ((obj instanceof BindableJson) && (DisplayUtils.areEqual(((BindableJson) obj).jsonObject, this.jsonObject)));
    }

    @Override
    public int hashCode()
    {
        return (this.jsonObject != null) ? this.jsonObject.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return this.jsonObject.toString();
    }

    //**************************************************************************************************************************
    // Parcelable Methods
    //**************************************************************************************************************************

    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * Writes the type marker first and then the compact JSON text, which the Parcel constructor
     * parses back.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(this.getType().getMarker());
        dest.writeString(this.getJsonObject().toString());
    }

    /**
     * readFromParcel delegates to the Parcel constructor and lets its ParserException through; the
     * bindable type argument is not consulted.
     */
    public static final Parcelable.Creator<BindableJson> CREATOR = new BindableCreator<BindableJson>()
    {
        @Override
        protected BindableJson readFromParcel(final BindableType bindableType, final Parcel parcel) throws Parser.ParserException
        {
            return new BindableJson(parcel);
        }

        @Override
        public BindableJson[] newArray(final int size)
        {
            return new BindableJson[size];
        }
    };
}
