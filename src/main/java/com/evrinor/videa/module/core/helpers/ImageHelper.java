/*
 * Thin static wrappers over Glide. One loads a URL straight into an ImageView, and one delivers a
 * decoded Bitmap to a listener, with disk caching that can be switched off. A third wraps a bitmap
 * as a drawable that can be tinted. Requests go through Glide.with(context), so Glide ties each
 * one to that context's lifecycle.
 */
package com.evrinor.videa.module.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/** Loads images with Glide. */
public final class ImageHelper
{
    private ImageHelper()
    {
    }

    /** Loads the image at the URL into the view. */
    public static void loadImage(@NonNull final Context context, @Nullable final String url, @NonNull final ImageView view)
    {
        // Glide decodes the image, caches it and sizes it for the view itself; this method returns
        // before the image arrives.
        Glide.with(context).load(url).into(view);
    }

    /**
     * Loads the image at the URL as a bitmap.
     *
     * @param useCache whether the image may come from, and go to, the disk cache
     */
    public static void loadBitmap(@NonNull final Context context, @Nullable final String url, @NonNull final ImageLoadListener listener,
                                  @Nullable final Response.ErrorListener errorListener, final boolean useCache)
    {
        // Only the disk cache is switched by useCache: AUTOMATIC lets Glide choose what to store,
        // and NONE neither reads nor writes the disk. The memory cache keeps Glide's default
        // either way.
        Glide.with(context).asBitmap().load(url)
                .apply(new RequestOptions().diskCacheStrategy(useCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE))
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable final Transition<? super Bitmap> transition)
                    {
                        // Glide's transition is passed on unchanged, so the listener can animate
                        // the bitmap in if it wants.
                        listener.onBitmapLoaded(resource, transition);
                    }

                    @Override
                    public void onLoadFailed(@Nullable final Drawable errorDrawable)
                    {
                        // Without an error listener a failed load is silently dropped. With one,
                        // the failure is reported as a VolleyError whose message carries the URL,
                        // so Volley-based callers can handle both kinds of failure alike.
                        if (errorListener != null)
                        {
                            errorListener.onErrorResponse(new VolleyError("Failed to load image: " + url));
                        }
                    }
                });
    }

    /** A drawable of the bitmap, tinted with the colour where one is given. */
    @NonNull
    public static Drawable createDrawable(@NonNull final Context context, @Nullable final Integer tint, @NonNull final Bitmap bitmap)
    {
        final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (tint != null)
        {
            // SRC_IN keeps the bitmap's alpha but replaces its colours with the tint. A red tint
            // on a black icon gives a red icon of the same shape.
            drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /** Hears a loaded bitmap. */
    public interface ImageLoadListener
    {
        void onBitmapLoaded(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition);
    }
}
