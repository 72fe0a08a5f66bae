package com.evrinor.videa.module.core.components.viewgroups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The view of a component: a frame around the component's content view. */
public class ComponentViewGroup extends FrameLayout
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
