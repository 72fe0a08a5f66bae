/*
 * Provides BaseScreenActivity with the simple layout, its root view and its fragment container
 * ids, and on Lollipop and later tints the status bar with a darkened primary color.
 */
package com.evrinor.videa.module.core.activities.screens;

import android.os.Build;
import android.os.Bundle;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.videa.module.core.R;

/**
 * A basic screen activity which uses the simple layout.
 */
public class SimpleScreenActivity extends BaseScreenActivity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // darken the primary color for the status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStatusBarColor(ArrayUtils.adjustBrightness(this.getResources().getColor(R.color.colorPrimary),
                    -0.2f));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_simple;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getRootViewId() {
        return R.id.main_root_view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getContainerId() {
        // Only this id is final, so subclasses may swap the layout and root view id but always
        // keep activity_simple_root as the container.
        return R.id.activity_simple_root;
    }
}
