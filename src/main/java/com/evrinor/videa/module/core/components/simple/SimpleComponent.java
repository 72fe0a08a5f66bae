/*
 * Builds one view for a configured component and keeps it up to date with its data. attachContent
 * creates an ImageView for "Image" and a TextView for any other type, applies the highlight state,
 * binds once, and then starts an observer if "text" or "image" holds expressions. Each change the
 * observer reports calls bind again. release stops the observer and drops the view, while
 * setHighlighted may be called at any time and is applied when the view exists.
 */
package com.evrinor.videa.module.core.components.simple;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.components.viewgroups.ComponentViewGroup;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.expressions.BindableJsonUtils;
import com.evrinor.videa.module.core.helpers.ImageHelper;
import com.google.gson.JsonObject;

/**
 * A leaf component: a {@code "Text"}, an {@code "Image"} or a {@code "Button"}. Its
 * {@code "text"} and {@code "image"} URL are binding texts, bound again whenever a field they read
 * changes; its {@code "key"} names the screen it stands for in a navigation bar.
 */
public final class SimpleComponent extends BindableComponent implements BindableJsonUtils.ChangeListener
{
    /**
     * Full opacity marks the selected entry; other entries are dimmed to PLAIN_ALPHA.
     */
    private static final float HIGHLIGHT_ALPHA = 1f;
    private static final float PLAIN_ALPHA = 0.6f;

    private final String type;
    @Nullable private final String text;
    @Nullable private final String image;
    @Nullable private final String key;
    private final float textSize;
    @Nullable private BindableJsonUtils observer;
    @Nullable private View content;
    /**
     * Starts true; a value set before attachContent is kept here and applied once the view exists.
     */
    private boolean highlighted = true;

    public SimpleComponent(@NonNull final JsonObject json, @Nullable final ComponentBase parent, @Nullable final Bindable bindable) throws InvalidConfigurationException
    {
        super(json, parent, bindable);
        // Any type other than "Image", including an unknown one, is drawn as text.
        this.type = JsonUtils.optString(json, "type", "Text");
        this.text = JsonUtils.getString(json, "text");
        this.image = JsonUtils.getString(json, "image");
        this.key = JsonUtils.getString(json, "key");
        // Defaults to 18 sp for buttons and 16 sp otherwise; a configured "textSize" overrides
        // both.
        this.textSize = JsonUtils.optInt(json, "textSize", "Button".equals(this.type) ? 18 : 16);
    }

    /** The key of the screen this component stands for, or null. */
    @Nullable
    public String getKey()
    {
        return this.key;
    }

    /** Shows this component as the selected one of its bar, or not. */
    public void setHighlighted(final boolean highlighted)
    {
        this.highlighted = highlighted;
        // Before attachContent, or after release, only the field changes.
        if (this.content != null)
        {
            this.content.setAlpha(highlighted ? HIGHLIGHT_ALPHA : PLAIN_ALPHA);
            this.content.setSelected(highlighted);
        }
    }

    @Override
    protected void attachContent(@NonNull final Context context, @NonNull final ComponentViewGroup componentGroup)
    {
        if ("Image".equals(this.type))
        {
            final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            this.content = imageView;
        }
        else
        {
            final TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
            final Integer color = this.getStyle().getTextColor();
            // Falls back to white where the style gives no text color.
            textView.setTextColor((color != null) ? color : Color.WHITE);
            if ("Button".equals(this.type))
            {
                textView.setGravity(Gravity.CENTER);
                // Padding of 12 dp converted to pixels: at density 2.0 that is 24 px, and at 1.5
                // it is 18 px.
                final int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
            }
            this.content = textView;
        }
        // A new view is already fully opaque, so only a dimmed state needs applying here.
        if (!this.highlighted)
        {
            this.setHighlighted(false);
        }
        componentGroup.setContentView(this.content);
        // Binds once before the observer starts, so the view shows its values even when there is
        // nothing to watch.
        this.bind();
        // Collects the expressions found in the text and image, and watches only when there are
        // any.
        final String[] fields = BindableJsonUtils.getExpressions(this.fieldsJson());
        if (fields.length > 0)
        {
            // The observer reports changes to onBindablesChanged, which binds again; release stops
            // it.
            this.observer = new BindableJsonUtils(fields, this, this, this, false, 0L);
            this.observer.start();
        }
    }

    private JsonObject fieldsJson()
    {
        final JsonObject fields = new JsonObject();
        fields.addProperty("text", this.text);
        fields.addProperty("image", this.image);
        return fields;
    }

    private void bind()
    {
        if (this.content instanceof ImageView)
        {
            // An empty or null URL leaves the image unloaded rather than clearing it.
            final String url = this.getBinder().evaluate(this.image);
            if (!TextUtils.isEmpty(url))
            {
                ImageHelper.loadImage(this.content.getContext(), url, (ImageView) this.content);
            }
        }
        else if (this.content instanceof TextView)
        {
            ((TextView) this.content).setText(this.getBinder().evaluate(this.text));
        }
    }

    @Override
    public void onBindablesChanged(final String[] watchedKeys, final String[] addedKeys, final String[] removedKeys)
    {
        // Whatever keys changed, both the text and the image are evaluated again.
        this.bind();
    }

    @Override
    public void release(@NonNull final Context context)
    {
        super.release(context);
        if (this.observer != null)
        {
            this.observer.stop();
            this.observer = null;
        }
        // Dropping the view makes any later setHighlighted or bind do nothing.
        this.content = null;
    }
}
