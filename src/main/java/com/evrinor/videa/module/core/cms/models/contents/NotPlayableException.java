package com.evrinor.videa.module.core.cms.models.contents;

/**
 * <p>An exception that can be thrown whenever content is not playable.</p>
 */
public class NotPlayableException extends Exception
{
    //Public Constructor(s)
    public NotPlayableException()
    {
        super();
    }

    public NotPlayableException(final String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Keeps the underlying cause so the reason the content cannot be played is not lost.
     */
    public NotPlayableException(final String detailMessage, final Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
