package com.evrinor.videa.module.core.delegation;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.Set;

/**
 * Creates the data delegates of the configuration types it names, such as the collections
 * (resolvers) that turn a configured {@code "collection"} into content.
 */
public interface Delegate
{
    /** The configuration types this delegate creates. */
    Set<String> getDelegateTypes();

    /** Creates the delegate that the given configuration of the given type describes. */
    Object createDelegate(String type, JsonObject json) throws InvalidConfigurationException;
}
