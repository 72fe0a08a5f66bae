package com.evrinor.videa.module.core.exceptions;

import android.content.Context;

/**
 * Instances of this exception are meant to be presented directly to the end user.
 */
public final class UserFriendlyException extends Exception implements UserMessageProvider
{
    /**
     * Public constructor.
     * @param context Used to load the string resource.
     * @param resId The resource containing the user-friendly message for the user.
     */
    public UserFriendlyException(final Context context, final int resId)
    {
        // The string is resolved now through this context, so the message is fixed in that
        // context's locale; an unknown id throws Resources.NotFoundException.
        this(context.getResources().getString(resId));
    }

    /**
     * Public constructor.
     * @param message The user-friendly message to be displayed to the user for this error.
     */
    public UserFriendlyException(final String message)
    {
        super(message);
    }

    @Override
    public final String getUserMessage()
    {
        // The user message is the exception message itself, so any message passed in must already
        // be fit for display.
        return getMessage();
    }
}
