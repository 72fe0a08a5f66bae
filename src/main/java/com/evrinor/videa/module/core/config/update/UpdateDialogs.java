package com.evrinor.videa.module.core.config.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrinor.videa.module.core.R;

import java.security.InvalidParameterException;

/** The dialog that tells of an update: a forced one leads to the store, an optional one may be skipped. */
public final class UpdateDialogs
{
    public static final String DIALOG_TAG = "update_dialog";
    private static final String KEY_TYPE = "UpdateDialogs.KEY_TYPE";
    private static final String KEY_MESSAGE = "UpdateDialogs.KEY_MESSAGE";

    private UpdateDialogs()
    {
    }

    /**
     * @param activity the activity that shows the dialog; it must be an {@link UpdateListener}
     * @throws InvalidParameterException where no update is needed, or the activity does not listen
     */
    @NonNull
    public static DialogFragment create(@NonNull final Activity activity, @NonNull final UpdateInfo info)
    {
        if (info.getUpdateType() == UpdateInfo.UPDATE_NONE || !(activity instanceof UpdateListener))
        {
            throw new InvalidParameterException("No update dialog for update type " + info.getUpdateType() + " on " + activity);
        }
        final Bundle arguments = new Bundle();
        arguments.putInt(KEY_TYPE, info.getUpdateType());
        arguments.putString(KEY_MESSAGE, info.getMessage());
        final DialogFragment dialog = new UpdateDialog();
        dialog.setArguments(arguments);
        dialog.setCancelable(false);
        return dialog;
    }

    /** The choices of an update dialog. */
    public interface UpdateListener
    {
        /** The user leaves the app. */
        void onExit();

        /** The user goes on without updating. */
        void onNavigationProceed();

        /** The user updates in the store. */
        void redirectToAppStore();

        /** The splash is done. */
        void onSplashComplete();
    }

    public static final class UpdateDialog extends DialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            final boolean forced = getArguments().getInt(KEY_TYPE) == UpdateInfo.UPDATE_FORCED;
            final String message = getArguments().getString(KEY_MESSAGE);
            final UpdateListener listener = (UpdateListener) requireActivity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(forced ? R.string.update_required_title : R.string.update_available_title)
                    .setMessage((message != null) ? message : getString(forced ? R.string.update_required_message : R.string.update_available_message))
                    .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            listener.redirectToAppStore();
                        }
                    })
                    .setNegativeButton(forced ? R.string.exit_button : R.string.continue_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            if (forced)
                            {
                                listener.onExit();
                            }
                            else
                            {
                                listener.onNavigationProceed();
                            }
                        }
                    });
            return builder.create();
        }
    }
}
