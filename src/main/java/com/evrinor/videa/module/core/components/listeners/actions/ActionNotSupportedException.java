package com.evrinor.videa.module.core.components.listeners.actions;

/**
 * <p>An exception thrown to alert the caller that no handler supports an action.</p>
 */
public final class ActionNotSupportedException extends Exception
{
    /**
     * react catches this and reports a false result to its listener.
     */
    public ActionNotSupportedException()
    {
    }
    
    public ActionNotSupportedException(final String detailMessage)
    {
        super(detailMessage);
    }
}
