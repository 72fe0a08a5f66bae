/*
 * Builds an offline notice as a dialog that cannot be cancelled, with its message kept in the
 * fragment arguments. Its single retry button asks the host activity to load the configuration
 * again, where that activity is a ConfigLoader.ConfigLoadListener. On any other host, pressing
 * retry only closes the dialog.
 */
package com.evrinor.videa.module.core.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.config.ConfigLoader;

/**
 * The notice that the app started offline. Its retry loads the configuration again, where the
 * activity is a {@link ConfigLoader.ConfigLoadListener}.
 */
public final class OfflineHandler
{
    private static final String KEY_MESSAGE = "OfflineHandler.KEY_MESSAGE";

    private OfflineHandler()
    {
    }

    @NonNull
    public static DialogFragment create(@NonNull final Activity activity, @NonNull final String message)
    {
        final Bundle arguments = new Bundle();
        arguments.putString(KEY_MESSAGE, message);
        final DialogFragment dialog = new OfflineDialog();
        dialog.setArguments(arguments);
        // Back and outside touches cannot close the notice, so the user has to press retry to
        // leave it.
        dialog.setCancelable(false);
        return dialog;
    }

    /** Hears what the offline state of the app is, once the configuration has loaded. */
    public interface OfflineListener
    {
        void onOfflineState();
    }

    public static final class OfflineDialog extends DialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.offline_title)
                    .setMessage(getArguments().getString(KEY_MESSAGE))
                    .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            // The host is resolved when the button is pressed, so the retry
                            // reaches the activity attached at that moment.
                            if (getActivity() instanceof ConfigLoader.ConfigLoadListener)
                            {
                                ((ConfigLoader.ConfigLoadListener) getActivity()).onConfigRetry();
                            }
                        }
                    })
                    .create();
        }
    }
}
