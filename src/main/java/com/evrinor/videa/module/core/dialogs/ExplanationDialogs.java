/*
 * Builds a dialog that cannot be cancelled and shows an Explanation's title and message. The
 * Explanation travels as a Parcelable in the fragment arguments, so it survives recreation.
 * Pressing OK reports the accepted explanation to the host activity, where that activity
 * implements ExplanationListener.
 */
package com.evrinor.videa.module.core.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrinor.videa.module.core.permissions.Explanation;

/** The dialog that explains why the app asks for a permission, before it asks again. */
public final class ExplanationDialogs
{
    /**
     * Key under which create stores the Explanation and onCreateDialog reads it back.
     */
    private static final String KEY_EXPLANATION = "ExplanationDialogs.KEY_EXPLANATION";

    private ExplanationDialogs()
    {
    }

    /** @param activity the activity that shows the dialog; as an {@link ExplanationListener} it hears the user accept it */
    @NonNull
    public static DialogFragment create(@NonNull final Activity activity, @NonNull final Explanation explanation)
    {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_EXPLANATION, explanation);
        final DialogFragment dialog = new ExplanationDialog();
        dialog.setArguments(arguments);
        // Without cancelling, back and outside touches do not close the dialog; only the OK button
        // can close it and report acceptance.
        dialog.setCancelable(false);
        return dialog;
    }

    /** Hears that the user has read an explanation. */
    public interface ExplanationListener
    {
        /**
         * Receives the same Explanation that was passed to create, after the arguments have been
         * restored.
         */
        void onExplanationAccepted(@NonNull Explanation explanation);
    }

    public static final class ExplanationDialog extends DialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            final Explanation explanation = getArguments().getParcelable(KEY_EXPLANATION);
            return new AlertDialog.Builder(requireContext())
                    .setTitle(explanation.getTitle())
                    .setMessage(explanation.getMessage())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            // The activity is looked up at click time, not stored, so after a
                            // rotation the current activity is reached. A host that is not a
                            // listener just sees the dialog close.
                            if (getActivity() instanceof ExplanationListener)
                            {
                                ((ExplanationListener) getActivity()).onExplanationAccepted(explanation);
                            }
                        }
                    })
                    .create();
        }
    }
}
