/*
 * A delegate that declares no types and refuses every request to create one; it is made only
 * through create, as the constructor is private.
 */
package com.evrinor.videa.delegation;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.delegation.Delegate;
import com.evrinor.videa.module.core.exceptions.UnsupportedTypeException;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Set;

/** The VTC edition's delegate. The edition adds no configuration types to the core's. */
public final class VtcDelegate implements Delegate
{
    private VtcDelegate()
    {
    }

    @NonNull
    public static VtcDelegate create()
    {
        return new VtcDelegate();
    }

    @Override
    public Set<String> getDelegateTypes()
    {
        // The empty set is immutable, so adding to it throws.
        return Collections.emptySet();
    }

    @Override
    public Object createDelegate(final String type, final JsonObject json) throws UnsupportedTypeException
    {
        // Throws for any type, with a null cause; the type is concatenated as given, so a null
        // type reads as "null".
        throw new UnsupportedTypeException("The VTC edition creates no " + type, null);
    }
}
