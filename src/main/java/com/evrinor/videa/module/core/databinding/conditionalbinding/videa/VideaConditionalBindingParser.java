/*
 * Turns condition text into a binding by constructing VideaConditionalBinding from it.
 */
package com.evrinor.videa.module.core.databinding.conditionalbinding.videa;

import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBinding;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingParser;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingParserException;

/** Parses conditions written in the configuration's condition language. */
public final class VideaConditionalBindingParser implements ConditionalBindingParser
{
    @Override
    public ConditionalBinding parse(final String expression) throws ConditionalBindingParserException
    {
        // Keeps no state between calls, so one instance can parse any number of expressions.
        return new VideaConditionalBinding(expression);
    }
}
