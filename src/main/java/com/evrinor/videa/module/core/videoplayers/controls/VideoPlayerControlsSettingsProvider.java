package com.evrinor.videa.module.core.videoplayers.controls;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * <p>Interface that simply specifies that implementers can provide {@link VideoPlayerControlsSettings}
 * for display.</p>
 *
 */
public interface VideoPlayerControlsSettingsProvider
{
	/**
	 * Retrieve the settings for visibility of the controls overlay.
	 * @return The latest settings provided.
	 */
	VideoPlayerControlsSettings getSettings();

	/**
	 * Update the settings for visibility of the controls overlay.
	 * @param visibility The settings provided.
	 */
	void setSettings(final VideoPlayerControlsSettings visibility);

	/**
	 * <p>Class that encapsulates all settings for control overlay visibility</p>
	 * <br/>
	 * <p>Use {@link com.evrinor.videa.module.core.videoplayers.controls.VideoPlayerControlsSettingsProvider.VideoPlayerControlsSettings.VideoPlayerControlsSettingsBuilder} to create a new instance,
	 * or {@link #DEFAULT} for the default settings.</p>
	 *
	 */
	final class VideoPlayerControlsSettings implements Parcelable
	{
		/**
		 * Built from a fresh builder, so DEFAULT has visible controls.
		 */
		public static final VideoPlayerControlsSettings DEFAULT = new VideoPlayerControlsSettingsBuilder().build();

		private final boolean visible;

		private VideoPlayerControlsSettings(final boolean visible) {
			this.visible = visible;
		}

		/**
		 * @see {@link VideoPlayerControlsSettingsBuilder#setVisible(boolean)}
		 * @return A {@code boolean} value indicating whether the controls are visible or not.
		 */
		public final boolean isVisible()
		{
			return this.visible;
		}

		/**
		 * The returned builder starts from this instance's visibility. Changes made through it
		 * never alter this immutable object.
		 */
		public final VideoPlayerControlsSettingsBuilder toBuilder()
		{
			return new VideoPlayerControlsSettingsBuilder(this);
		}

		//PARCEL STUFF

		public static final Creator<VideoPlayerControlsSettings> CREATOR = new Creator<VideoPlayerControlsSettings>()
		{
			@Override
			public final VideoPlayerControlsSettings createFromParcel(final Parcel source)
			{
				return new VideoPlayerControlsSettings(source);
			}

			@Override
			public final VideoPlayerControlsSettings[] newArray(final int size)
			{
				return new VideoPlayerControlsSettings[size];
			}
		};

		private VideoPlayerControlsSettings(final Parcel source)
		{
			// Must read the single int that writeToParcel writes. Any value other than 1 reads as
			// hidden.
			this.visible = source.readInt() == 1;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(final Parcel dest, final int flags)
		{
			// Encodes the flag as 1 or 0 because the reader compares against 1.
			dest.writeInt(this.visible ? 1 : 0);
		}

		/**
		 * <p>Builder for {@link VideoPlayerControlsSettings}. Allows for building up the settings piecemeal, with
		 * visible controls by default.</p>
		 * <br/>
		 *
		 */
		public static final class VideoPlayerControlsSettingsBuilder
		{
			/**
			 * True is what both DEFAULT and a null base end up with.
			 */
			private boolean visible = true;

			/**
			 * Constructor that optionally accepts a given {@link VideoPlayerControlsSettings} as the base for the builder's initial state.
			 * @param from If null, uses defaults. Otherwise, uses the object as the basis.
			 */
			public VideoPlayerControlsSettingsBuilder(@Nullable final VideoPlayerControlsSettings from)
			{
				// A null base keeps the default of true.
				if (from != null) {
					this.visible = from.visible;
				}
			}

			/**
			 * Constructor that creates a new instance with default settings.
			 */
			public VideoPlayerControlsSettingsBuilder()
			{
				this(null);
			}

			public final VideoPlayerControlsSettingsBuilder setVisible(final boolean visible)
			{
				this.visible = visible;
				return this;
			}

			public final VideoPlayerControlsSettings build()
			{
				return new VideoPlayerControlsSettings(this.visible);
			}
		}
	}
}
