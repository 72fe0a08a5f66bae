package com.evrinor.videa.module.core.databinding.conditionalbinding;

/**
 * Base exception to identify when a {@link ConditionalBinding} fails to evaluate due to an error
 * with the {@link com.evrinor.videa.module.core.databinding.bindables.Bindable} data source.
 */
public class ConditionalBindingEvaluationException extends Exception
{
    /**
     * For failures described by a message rather than an underlying exception.
     */
    public ConditionalBindingEvaluationException(final String message)
    {
        super(message);
    }

    /**
     * Wraps an underlying failure so callers handle one checked type.
     */
    public ConditionalBindingEvaluationException(final Throwable cause)
    {
        super(cause);
    }
}
