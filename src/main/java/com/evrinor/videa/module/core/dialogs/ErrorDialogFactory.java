/*
 * Builds an ErrorDialog for a throwable and puts the chosen message into its arguments, where the
 * dialog reads it when it is created.
 */
package com.evrinor.videa.module.core.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.exceptions.UserMessageProvider;

/** Makes the dialog of an error: the error's own user message where it has one. */
public final class ErrorDialogFactory
{
    private ErrorDialogFactory()
    {
    }

    @NonNull
    public static ErrorDialog create(@NonNull final FragmentActivity activity, @Nullable final Throwable error)
    {
        final Bundle arguments = new Bundle();
        // For example, an error that implements UserMessageProvider shows its own text. A plain
        // IOException, or a null error (for which instanceof is false), shows the general error
        // string.
        arguments.putString(ErrorDialog.KEY_MESSAGE, (error instanceof UserMessageProvider)
                ? ((UserMessageProvider) error).getUserMessage() : activity.getString(R.string.error_message_general));
        final ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(arguments);
        return dialog;
    }
}
