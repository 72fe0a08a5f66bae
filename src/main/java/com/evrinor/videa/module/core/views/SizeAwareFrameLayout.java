package com.evrinor.videa.module.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * <p>A FrameLayout subclass which can inform components when its size changes dynamically at runtime.</p>
 */
public class SizeAwareFrameLayout
	extends FrameLayout
{
//////////////////////////////////
// MEMBERS
//////////////////////////////////

	private OnSizeChangedListener sizeChangedListener;

//INIT
//////////////////////////////////

	public SizeAwareFrameLayout(Context context)
	{
		super(context);
	}

	public SizeAwareFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressWarnings("UnusedDeclaration")
	public SizeAwareFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The four-argument FrameLayout constructor exists only from API 21.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public SizeAwareFrameLayout(Context context, AttributeSet attrs, int defStyle, int defBaseStyle)
	{
		super(context, attrs, defStyle, defBaseStyle);
	}

//OVERRIDES
//////////////////////////////////

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Super runs first so the view's own size handling finishes before the listener is told.
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes are simply not reported.
		if(sizeChangedListener != null)
		{
			// On the first layout after the view is attached, oldw and oldh are 0.
			sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

//PUBLIC INTERFACE
//////////////////////////////////

	/**
	 * <p>Set the {@link OnSizeChangedListener}.</p>
	 *
	 * @param listener The {@link OnSizeChangedListener} to set; null to clear.
	 */
	public final void setOnSizeChangedListener(OnSizeChangedListener listener)
	{
		// Only one listener is held, and setting a new one replaces the previous one.
		sizeChangedListener = listener;
	}

//INTERFACES
//////////////////////////////////

	/**
	 * <p>An interface that can be implemented to be notified of {@link SizeAwareFrameLayout} onSizeChanged events.</p>
	 */
	public interface OnSizeChangedListener
	{
		/**
		 * <p>Behaves in the same manner as {@link FrameLayout#onSizeChanged(int, int, int, int)}.</p>
		 *
		 * @param w The new width, in pixels.
		 * @param h The new height, in pixels.
		 * @param oldw The old width, in pixels.
		 * @param oldh The old height, in pixels.
		 */
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
