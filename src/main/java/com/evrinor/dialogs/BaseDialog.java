package com.evrinor.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evrinor.commonutilities.Logger;

/**
 * A dialog fragment whose subclasses give its content view, and choose whether it fills the
 * screen.
 */
public abstract class BaseDialog extends DialogFragment {

    protected final String TAG = Logger.getTag(this);

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if ((getDialog() != null) && (getDialog().getWindow() != null)) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return createContentView(inflater, container, savedInstanceState);
    }

    /** Returns the dialog's content view. */
    @Nullable
    protected abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /** Whether the dialog fills the screen. */
    protected boolean isFullScreen() {
        return false;
    }

    /** Closes the dialog, where it is still shown. */
    public void closeDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
