package com.evrinor.videa.module.core.exceptions;

/**
 * Class for representing a {@link InvalidConfigurationException} related to the lack of support
 * for a particular type.
 */
public final class UnsupportedTypeException extends InvalidConfigurationException
{
    /**
     * No message-only form exists, so a message needs the two-argument constructor.
     */
    public UnsupportedTypeException()
    {
        super();
    }

    /**
     * The cause may be null, in which case only the message is kept.
     */
    public UnsupportedTypeException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
