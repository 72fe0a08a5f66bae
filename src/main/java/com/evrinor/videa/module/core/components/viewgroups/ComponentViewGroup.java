package com.evrinor.videa.module.core.components.viewgroups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view of a component: a frame around the component's content view, which shows focus where
 * its component's selection is enabled.
 */
public class ComponentViewGroup extends SelectableFrameLayout
{
    private View contentView;

    public ComponentViewGroup(final Context context)
    {
        super(context);
    }

    /** Sets the content view, which fills the frame. */
    public void setContentView(final View contentView)
    {
        if (this.contentView != null)
        {
            removeView(this.contentView);
        }
        this.contentView = contentView;
        if (contentView != null)
        {
            addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getContentView()
    {
        return this.contentView;
    }
}
