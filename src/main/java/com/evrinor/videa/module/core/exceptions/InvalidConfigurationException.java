package com.evrinor.videa.module.core.exceptions;

/**
 * A generic exception class to be thrown when an error occurs during the configuration of a
 * module.
 */
public class InvalidConfigurationException extends Exception
{
    public InvalidConfigurationException()
    {
        super();
    }

    public InvalidConfigurationException(final String message)
    {
        super(message);
    }

    /**
     * Per Throwable, the message defaults to the cause's toString, or null for a null cause.
     */
    public InvalidConfigurationException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Adds configuration context while keeping the underlying cause in the stack trace.
     */
    public InvalidConfigurationException(final String message,
                                final Throwable cause)
    {
        super(message, cause);
    }
}
