/*
 * Builds a row or column of components from JSON. The fixed children are created once, in the
 * constructor; collection items are rendered from the template again on each load. attachContent
 * creates the LinearLayout, wrapped in a scroll view if asked, and adds the children; it then
 * starts an observer on the fields the collection reads and begins the first load. Each load bumps
 * a generation counter, shows a spinner, renders items in the loader's callback and posts
 * showItems. showItems drops any result whose generation is stale or whose layout has been
 * released.
 */
package com.evrinor.videa.module.core.components.groups;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.ui.views.colorable.ColorableProgressBar;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.components.listeners.ComponentEvent;
import com.evrinor.videa.module.core.components.renderers.JsonComponentRenderer;
import com.evrinor.videa.module.core.components.viewgroups.ComponentViewGroup;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCollectionLoader;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.expressions.BindableJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@code "Group"} of components laid out in a row or a column ({@code "orientation"}), scrolling
 * where {@code "scroll"} says: its {@code "children"}, then one {@code "template"} component for
 * each item of its {@code "collection"}, which loads again when a field it reads changes.
 */
public class GroupComponent extends BindableComponent implements BindableJsonUtils.ChangeListener
{
    /**
     * Copy-on-write lists: a loop over one works on a snapshot, so showItems replacing the items
     * does not disturb a loop in progress.
     */
    private final List<BindableComponent> children = new CopyOnWriteArrayList<>();
    /**
     * Items of the latest load that completed; showItems replaces them all at once.
     */
    private final List<BindableComponent> items = new CopyOnWriteArrayList<>();
    private final boolean horizontal;
    private final boolean scroll;
    @Nullable private final BindableCollectionLoader collection;
    @Nullable private final JsonComponentRenderer template;
    /**
     * Exists only after attachContent, and only when the collection reports fields; release stops
     * it and clears it.
     */
    @Nullable private BindableJsonUtils collectionObserver;
    /**
     * Non-null from attachContent until release; while it is null, showItems and
     * onBindablesChanged do nothing.
     */
    @Nullable private LinearLayout layout;
    /**
     * Load counter. Each load captures the value it sets, and release increments it too, so
     * results that arrive later are ignored.
     */
    private int generation;

    public GroupComponent(@NonNull final JsonObject json, @Nullable final ComponentBase parent, @Nullable final Bindable bindable) throws InvalidConfigurationException
    {
        super(json, parent, bindable);
        // Any orientation but exactly "horizontal", including a missing one, gives a column.
        this.horizontal = "horizontal".equals(JsonUtils.getString(json, "orientation"));
        this.scroll = JsonUtils.optBoolean(json, "scroll", false);
        if (json.has("children"))
        {
            for (final JsonElement child : json.getAsJsonArray("children"))
            {
                // Each child gets this group as its parent and shares the group's bindable.
                this.children.add(DelegationRegistry.getInstance().createComponent(child.getAsJsonObject(), this, bindable));
            }
        }
        final JsonObject collectionJson = JsonUtils.getJsonObject(json, "collection");
        final JsonObject templateJson = JsonUtils.getJsonObject(json, "template");
        // A collection without a template is rejected here, because loadItems renders every item
        // through the template. A template alone is kept but never rendered.
        if (collectionJson != null && templateJson == null)
        {
            throw new InvalidConfigurationException("A group with a collection needs a template");
        }
        this.collection = (collectionJson != null) ? new BindableCollectionLoader(DelegationRegistry.getInstance().createDelegate(collectionJson)) : null;
        this.template = (templateJson != null) ? new JsonComponentRenderer(templateJson) : null;
    }

    @NonNull
    @Override
    public List<BindableComponent> getChildren()
    {
        // A fresh list on each call: children first, then the current items, wrapped read-only.
        final List<BindableComponent> all = new ArrayList<>(this.children);
        all.addAll(this.items);
        return Collections.unmodifiableList(all);
    }

    @Override
    protected void attachContent(@NonNull final Context context, @NonNull final ComponentViewGroup componentGroup)
    {
        this.layout = new LinearLayout(context);
        this.layout.setOrientation(this.horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (this.scroll)
        {
            // HorizontalScrollView and ScrollView both extend FrameLayout, so one variable holds
            // either; it scrolls along the group's orientation.
            final FrameLayout scroller = this.horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
            scroller.addView(this.layout);
            componentGroup.setContentView(scroller);
        }
        else
        {
            componentGroup.setContentView(this.layout);
        }
        for (final BindableComponent child : this.children)
        {
            this.addChildView(context, child);
        }
        if (this.collection != null)
        {
            final String[] fields = this.collection.getExpressions();
            // Without fields no observer is made, so the items load only this once.
            if (fields != null && fields.length > 0)
            {
                // The group implements BindableJsonUtils.ChangeListener, and its
                // onBindablesChanged reloads the items.
                this.collectionObserver = new BindableJsonUtils(fields, this, this, this, false, 100L);
                this.collectionObserver.start();
            }
            this.loadItems(context);
        }
    }

    private void addChildView(final Context context, final BindableComponent child)
    {
        final BindableComponent.DimensionSpec dimensions = child.getDimensions();
        this.layout.addView(child.createView(context, new LinearLayout.LayoutParams(
                this.horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : dimensions.getWidth(context), dimensions.getHeight(context))));
        // A view added later, such as an item from a reload, starts with the group's current shown
        // state.
        child.setShown(this.isShown());
    }

    private void loadItems(final Context context)
    {
        // Taking the new number first makes every earlier load stale. For example, if loads 1 and
        // 2 both run and 1 finishes last, its showItems sees 1 != 2 and does nothing.
        final int loading = ++this.generation;
        final View spinner = new ColorableProgressBar(context);
        ((ColorableProgressBar) spinner).setColor(ConfigManager.getInstance().getLoadingColor(context));
        final LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.gravity = Gravity.CENTER;
        // The spinner goes after the children and the current items, and stays there until this
        // load's showItems removes it.
        this.layout.addView(spinner, spinnerParams);
        // Items are rendered in the loader's callback, but the layout changes only in showItems,
        // which is posted through HandlerHelper.post.
        HandlerHelper.execute(this.collection.load(context, this, this.getBindable(), new ValueCallback<List<Bindable>>()
        {
            @Override
            public void onReceiveValue(final List<Bindable> bindables)
            {
                final List<BindableComponent> rendered = new ArrayList<>();
                for (final Bindable bindable : bindables)
                {
                    try
                    {
                        // An item whose template fails to render is logged and left out; the rest
                        // still show.
                        rendered.add(GroupComponent.this.template.render(GroupComponent.this, bindable));
                    }
                    catch (final InvalidConfigurationException e)
                    {
                        Logger.error(GroupComponent.this.logTag, "Failed to render an item of " + GroupComponent.this, e);
                    }
                }
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GroupComponent.this.showItems(context, loading, spinner, rendered);
                    }
                });
            }
        }, new ValueCallback<Throwable>()
        {
            @Override
            public void onReceiveValue(final Throwable error)
            {
                Logger.error(GroupComponent.this.logTag, "Failed to load the collection of " + GroupComponent.this, error);
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A failed load clears the items as an empty load would, and still removes
                        // the spinner.
                        GroupComponent.this.showItems(context, loading, spinner, Collections.<BindableComponent>emptyList());
                    }
                });
            }
        }));
    }

    private void showItems(final Context context, final int loading, final View spinner, final List<BindableComponent> rendered)
    {
        // A released group, or a newer load, makes this result stale: it is dropped without
        // touching the layout.
        if (this.layout == null || loading != this.generation)
        {
            return;
        }
        this.layout.removeView(spinner);
        for (final BindableComponent item : this.items)
        {
            // The old items' views are destroyed, and then the list takes this load's items.
            item.destroyView(context);
        }
        this.items.clear();
        this.items.addAll(rendered);
        for (final BindableComponent item : rendered)
        {
            this.addChildView(context, item);
        }
        // Children are invalidated and a CHANGE event is sent only once the new items are in
        // place.
        this.invalidateChildren();
        this.notifyListener(new Event(ComponentEvent.CHANGE));
    }

    @Override
    public void onBindablesChanged(final String[] watchedKeys, final String[] addedKeys, final String[] removedKeys)
    {
        if (this.layout != null)
        {
            // Each change starts a new load from the layout's context, and loads already running
            // become stale.
            this.loadItems(this.layout.getContext());
        }
    }

    @Override
    public void release(@NonNull final Context context)
    {
        super.release(context);
        // Stopping the observer keeps later field changes from starting loads. The generation bump
        // and the null layout then make any pending showItems return early.
        if (this.collectionObserver != null)
        {
            this.collectionObserver.stop();
            this.collectionObserver = null;
        }
        this.generation++;
        this.layout = null;
    }
}
