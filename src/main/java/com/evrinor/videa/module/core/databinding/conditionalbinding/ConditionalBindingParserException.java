package com.evrinor.videa.module.core.databinding.conditionalbinding;

/**
 * Base exception to identify when a {@link ConditionalBindingParser} has failed to parse a
 * {@link ConditionalBinding} expression.
 */
public class ConditionalBindingParserException extends Exception
{
    /**
     * Checked, so every parse call site must deal with a malformed expression.
     */
    public ConditionalBindingParserException(final String message)
    {
        super(message);
    }
}
