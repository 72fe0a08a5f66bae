/*
 * Shows an error as an alert whose message is read from the fragment arguments, so it survives the
 * fragment being recreated. On a BaseActivity host the dialog gets retry and close buttons that
 * report the user's choice to the activity; on any other host it gets a single OK. However it
 * closes, an optional listener set by the caller also hears the dismissal.
 */
package com.evrinor.videa.module.core.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.BaseActivity;

/**
 * An error shown to the user. On a {@link BaseActivity} it offers a retry and a close, which go
 * to {@link BaseActivity#onErrorDialogAnswered(boolean)}.
 */
public final class ErrorDialog extends DialogFragment
{
    /**
     * Package-private so that ErrorDialogFactory can store the message under this key;
     * onCreateDialog reads it back.
     */
    static final String KEY_MESSAGE = "ErrorDialog.KEY_MESSAGE";

    /**
     * Held only in this instance, not in the arguments, so a dialog the system recreates has no
     * listener until one is set again.
     */
    @Nullable private DialogInterface.OnDismissListener onDismissListener;

    /** Sets what hears the dialog close; returns this dialog. */
    public ErrorDialog setOnDismissListener(@Nullable final DialogInterface.OnDismissListener listener)
    {
        this.onDismissListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.error_title)
                .setMessage(getArguments().getString(KEY_MESSAGE));
        // The host is checked each time the dialog is built, so the buttons match the activity the
        // fragment is attached to at that moment.
        if (getActivity() instanceof BaseActivity)
        {
            final BaseActivity activity = (BaseActivity) getActivity();
            builder.setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    activity.onErrorDialogAnswered(true);
                }
            }).setNegativeButton(R.string.close_button, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    activity.onErrorDialogAnswered(false);
                }
            });
        }
        else
        {
            // A null click listener still lets the button close the dialog, but no answer reaches
            // the activity.
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        // The fragment's own dismissal runs first, then the caller's listener hears the same
        // dialog.
        super.onDismiss(dialog);
        if (this.onDismissListener != null)
        {
            this.onDismissListener.onDismiss(dialog);
        }
    }
}
