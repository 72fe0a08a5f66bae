package com.evrinor.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;

import com.evrinor.commonutilities.Logger;

/** Helpers for showing dialogs and snackbars, and for the sizes of system bars and dialogs. */
public final class DialogHelper {

    private static final String TAG = Logger.getTag(DialogHelper.class);

    private DialogHelper() {
    }

    /**
     * Shows the dialog on the given activity under the given tag.
     *
     * @return false where it cannot be shown: no activity, or one that is finishing, destroyed or
     *         has saved its state
     */
    public static boolean showDialog(@Nullable final FragmentActivity activity, final String tag, @NonNull final DialogFragment dialog) {
        if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        final FragmentManager manager = activity.getSupportFragmentManager();

        if (manager.isStateSaved()) {
            Logger.warn(TAG, "Cannot show dialog after the activity saved its state: " + tag);
            return false;
        }

        dialog.show(manager, tag);
        return true;
    }

    /** Makes a snackbar with the given text over the activity's content. */
    @NonNull
    public static Snackbar makeSnackbar(@NonNull final Activity activity, @NonNull final String text, final int duration) {
        return Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
    }

    /** Makes a snackbar with the given text resource over the activity's content. */
    @NonNull
    public static Snackbar makeSnackbar(@NonNull final Activity activity, @StringRes final int text, final int duration) {
        return makeSnackbar(activity, activity.getString(text), duration);
    }

    /** Returns the activity that the view's context belongs to, or null. */
    @Nullable
    public static Activity getActivity(@NonNull final View view) {
        Context context = view.getContext();

        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /** The height a dialog may take: the window's, less the status bar where asked. */
    public static int getDialogHeight(@NonNull final Context context, final boolean belowStatusBar) {
        final int height = context.getResources().getDisplayMetrics().heightPixels;
        return belowStatusBar ? height - getStatusBarHeight(context) : height;
    }

    /** Returns the height of the status bar, in pixels, or 0 where the system names none. */
    public static int getStatusBarHeight(@NonNull final Context context) {
        final Resources resources = context.getResources();
        final int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return (id > 0) ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Returns the dimension, in pixels, that the theme gives the attribute, or 0. */
    public static int resolveDimension(@NonNull final Context context, @NonNull final Resources.Theme theme, final int attribute) {
        final TypedValue value = new TypedValue();
        return theme.resolveAttribute(attribute, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics()) : 0;
    }
}
