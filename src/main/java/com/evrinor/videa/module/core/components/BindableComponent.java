package com.evrinor.videa.module.core.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.collections.LookupTable;
import com.evrinor.videa.module.core.components.listeners.ComponentEvent;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.ActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.ActionHandler;
import com.evrinor.videa.module.core.components.listeners.bindings.ListenerBinding;
import com.evrinor.videa.module.core.components.viewgroups.ComponentViewGroup;
import com.evrinor.videa.module.core.databinding.bindables.BindingHub;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A configured component bound to data. Its configuration gives its {@code "id"},
 * {@code "style"}, {@code "width"} and {@code "height"}, and the {@code "actions"} that a tap runs;
 * subclasses give its content view. It exposes attributes to bindings as
 * {@code component.<id>.<attribute>}.
 */
public abstract class BindableComponent extends ComponentBase implements BindableHolder
{
    private static final Map<Class<?>, LookupTable<AttributeResolver>> ATTRIBUTES = new HashMap<>();

    protected final String logTag = Logger.getTag(this);

    @Nullable private final String id;
    @Nullable private final Bindable bindable;
    private final Style style;
    private final DimensionSpec dimensions;
    private final Map<ComponentEvent, ListenerBinding> bindings = new EnumMap<>(ComponentEvent.class);
    private final List<MenuListener> menuListeners = new CopyOnWriteArrayList<>();
    @Nullable private ComponentListener componentListener;
    @Nullable private ActionDispatcher actionManager;
    @Nullable private DataBinder dataBinder;
    @Nullable private ComponentViewGroup view;
    private boolean active = true;
    private boolean shown;
    private boolean focusable;

    protected BindableComponent(@NonNull final JsonObject json, @Nullable final ComponentBase parent, @Nullable final Bindable bindable)
        throws InvalidConfigurationException
    {
        super(parent);
        this.id = JsonUtils.getString(json, "id");
        this.bindable = bindable;
        final JsonObject styleJson = JsonUtils.getJsonObject(json, "style");
        this.style = this.createStyle((styleJson != null) ? styleJson : new JsonObject());
        this.dimensions = new DimensionSpec(json.get("width"), json.get("height"));
        try
        {
            this.bindings.put(ComponentEvent.SELECT, ListenerBinding.parse(ComponentEvent.SELECT, JsonUtils.getJsonArray(json, "actions")));
        }
        catch (final RuntimeException e)
        {
            throw new InvalidConfigurationException("Invalid actions of component " + this.id, e);
        }
    }

    /** Registers the attributes that the given component class exposes to bindings. */
    public static void registerAttributes(@NonNull final Class<? extends BindableComponent> type, @NonNull final LookupTable<AttributeResolver> attributes)
    {
        synchronized (ATTRIBUTES)
        {
            ATTRIBUTES.put(type, attributes);
        }
    }

    /** Reads the named attribute of this component, or null where it has no such attribute. */
    @Nullable
    public final Object resolveAttribute(@NonNull final String attribute, @Nullable final String path)
    {
        final LookupTable<AttributeResolver> attributes;
        synchronized (ATTRIBUTES)
        {
            attributes = ATTRIBUTES.get(this.getClass());
        }
        final AttributeResolver resolver = (attributes != null) ? attributes.get(attribute) : null;
        return (resolver != null) ? resolver.resolve(this, path) : null;
    }

    /** Tells bindings that read the attribute that it has changed. */
    protected final void notifyAttributeChanged(@NonNull final String attribute)
    {
        if (this.id != null)
        {
            BindingHub.getInstance().notifyChanged("component." + this.id + "." + attribute);
        }
    }

    /** Tells bindings that read the attribute that it has changed to the given value. */
    protected final void notifyAttributeChanged(@NonNull final String attribute, @Nullable final Object value)
    {
        Logger.debug(this.logTag, "Attribute " + attribute + " of " + this.id + " is now " + value);
        this.notifyAttributeChanged(attribute);
    }

    @Nullable
    public final String getId()
    {
        return this.id;
    }

    @Nullable
    @Override
    public Bindable getBindable()
    {
        return this.bindable;
    }

    /** What this component's bindings read: its data. */
    @Nullable
    public Object getDataContext()
    {
        return this.bindable;
    }

    public final Style getStyle()
    {
        return this.style;
    }

    public final DimensionSpec getDimensions()
    {
        return this.dimensions;
    }

    /** Makes the style of this component from its {@code "style"} configuration. */
    protected Style createStyle(@NonNull final JsonObject styleJson) throws InvalidConfigurationException
    {
        return new Style(styleJson);
    }

    /** Whether a tap on this component runs its actions. */
    protected boolean allowsInteraction()
    {
        return true;
    }

    /** Whether this component shows that it is selected or focused. */
    protected boolean isSelectionEnabled()
    {
        return false;
    }

    /** The components inside this one. */
    @NonNull
    public List<BindableComponent> getChildren()
    {
        return Collections.emptyList();
    }

    /** This component or the one inside it with the given id, or null. */
    @Nullable
    public final BindableComponent findComponentById(@Nullable final String componentId)
    {
        if (componentId == null)
        {
            return null;
        }
        if (componentId.equals(this.id))
        {
            return this;
        }
        for (final BindableComponent child : this.getChildren())
        {
            final BindableComponent found = child.findComponentById(componentId);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    // ----- data binding

    public final void setDataBinder(@Nullable final DataBinder dataBinder)
    {
        this.dataBinder = dataBinder;
    }

    /** The binder of this component: the one set on it, else one on this component and its data. */
    @NonNull
    public DataBinder getBinder()
    {
        return (this.dataBinder != null) ? this.dataBinder : new DataBinder.Builder().withComponent(this).withBindable(this.bindable).build();
    }

    // ----- actions

    /** Adds an action that runs on the event. */
    public final void addAction(@NonNull final ComponentEvent event, @NonNull final Action action)
    {
        this.bindings.get(event).add(action);
    }

    /** Puts a handler in front of this component's dispatcher; it hands on what it does not handle. */
    public final void addActionHandler(@NonNull final ActionHandler handler)
    {
        this.actionManager = handler;
    }

    /** Sets the dispatcher of this component's actions; null falls back to the parent's. */
    public final void setActionHandlerSet(@Nullable final ActionDispatcher dispatcher)
    {
        this.actionManager = dispatcher;
    }

    @NonNull
    @Override
    public ActionDispatcher getActionManager()
    {
        return (this.actionManager != null) ? this.actionManager : super.getActionManager();
    }

    /** Runs the actions of the event with this component as their source. */
    public final void fire(@NonNull final ComponentEvent event, @NonNull final Context context)
    {
        this.bindings.get(event).getDispatcher().dispatch(this.getActionManager(), context, this, this, null);
        this.notifyListener(new Event(event));
    }

    // ----- listeners

    public final void addMenuListener(@NonNull final MenuListener listener)
    {
        this.menuListeners.add(listener);
    }

    public final void removeMenuListener(@NonNull final MenuListener listener)
    {
        this.menuListeners.remove(listener);
    }

    public final void setComponentListener(@Nullable final ComponentListener listener)
    {
        this.componentListener = listener;
    }

    public final void removeComponentListener(@NonNull final ComponentListener listener)
    {
        if (this.componentListener == listener)
        {
            this.componentListener = null;
        }
    }

    /** Tells this component's listener, and those of the components it is in, of the event. */
    protected final void notifyListener(@NonNull final Event event)
    {
        for (ComponentBase c = this; c instanceof BindableComponent; c = c.getParent())
        {
            final ComponentListener listener = ((BindableComponent) c).componentListener;
            if (listener != null)
            {
                listener.onEvent(this, event);
            }
        }
    }

    private void notifyFocus(final boolean hasFocus)
    {
        for (ComponentBase c = this; c instanceof BindableComponent; c = c.getParent())
        {
            final ComponentViewGroup group = ((BindableComponent) c).view;
            if (group != null && ((BindableComponent) c).isSelectionEnabled())
            {
                // A component whose selection is enabled shows the focus of its view or of one inside it.
                group.setSelectedAnimated(hasFocus);
            }
            for (final MenuListener listener : ((BindableComponent) c).menuListeners)
            {
                listener.onMenuSelected(this, hasFocus);
                if (hasFocus)
                {
                    listener.onMenuChanged(c == this ? null : (BindableComponent) c, this, true);
                }
            }
        }
    }

    // ----- view

    /** Creates the view of this component with the given layout parameters. */
    @NonNull
    public final View createView(@NonNull final Context context, @NonNull final ViewGroup.LayoutParams params)
    {
        final ComponentViewGroup group = new ComponentViewGroup(context);
        group.setLayoutParams(params);
        if (this.style.getBackgroundColor() != null)
        {
            group.setBackgroundColor(this.style.getBackgroundColor());
        }
        if (this.focusable)
        {
            // Otherwise a view takes focus where it is clickable, as the platform decides.
            group.setFocusable(true);
        }
        group.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus)
            {
                BindableComponent.this.notifyFocus(hasFocus);
            }
        });
        if (this.allowsInteraction() && !this.bindings.get(ComponentEvent.SELECT).isEmpty())
        {
            group.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    BindableComponent.this.fire(ComponentEvent.SELECT, v.getContext());
                }
            });
        }
        this.view = group;
        this.attachContent(context, group);
        return group;
    }

    /** Creates this component's content and puts it in the given group. */
    protected abstract void attachContent(@NonNull Context context, @NonNull ComponentViewGroup componentGroup);

    /** Takes the view of this component out of its parent and releases it. */
    public final void destroyView(@NonNull final Context context)
    {
        final View v = this.view;
        final ViewParent parent = (v != null) ? v.getParent() : null;
        if (parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView(v);
        }
        this.release(context);
    }

    /** Releases this component's view and those of its children. */
    public void release(@NonNull final Context context)
    {
        for (final BindableComponent child : this.getChildren())
        {
            child.release(context);
        }
        this.view = null;
    }

    @Nullable
    public final View getView()
    {
        return this.view;
    }

    @Nullable
    public final View getContentView()
    {
        return (this.view != null) ? this.view.getContentView() : null;
    }

    public final boolean isAttached()
    {
        return this.view != null;
    }

    /** Lays out this component's view again after its children changed. */
    public final void invalidateChildren()
    {
        if (this.view != null)
        {
            this.view.requestLayout();
            this.view.invalidate();
        }
    }

    public final void setFocusable(final boolean focusable)
    {
        this.focusable = focusable;
        if (this.view != null)
        {
            this.view.setFocusable(focusable);
        }
    }

    public final boolean isFocused()
    {
        return this.view != null && this.view.isFocused();
    }

    public final boolean hasFocusedChild()
    {
        return this.view != null && this.view.hasFocus() && !this.view.isFocused();
    }

    /** Whether this component is in use; an inactive one is kept but not interacted with. */
    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    public final boolean isActive()
    {
        return this.active;
    }

    /** Whether this component is on screen; its children follow. */
    public final void setShown(final boolean shown)
    {
        this.shown = shown;
        for (final BindableComponent child : this.getChildren())
        {
            child.setShown(shown);
        }
    }

    public final boolean isShown()
    {
        return this.shown;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + "[" + this.id + "]";
    }

    // ----- nested types

    /** The size of a component: dp, {@code "match"} its parent, or {@code "wrap"} its content. */
    public static final class DimensionSpec
    {
        @Nullable private final JsonElement width;
        @Nullable private final JsonElement height;

        public DimensionSpec(@Nullable final JsonElement width, @Nullable final JsonElement height)
        {
            this.width = width;
            this.height = height;
        }

        public int getWidth(@NonNull final Context context)
        {
            return toPixels(context, this.width, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public int getHeight(@NonNull final Context context)
        {
            return toPixels(context, this.height, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /** The size of a one-dimensional spec, such as a drawer's width. */
        public int resolve(@NonNull final Context context)
        {
            return this.getWidth(context);
        }

        private static int toPixels(final Context context, @Nullable final JsonElement value, final int fallback)
        {
            if (value == null || !value.isJsonPrimitive())
            {
                return fallback;
            }
            if (value.getAsJsonPrimitive().isNumber())
            {
                return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.getAsFloat(), context.getResources().getDisplayMetrics()));
            }
            switch (value.getAsString())
            {
                case "match":
                    return ViewGroup.LayoutParams.MATCH_PARENT;
                case "wrap":
                    return ViewGroup.LayoutParams.WRAP_CONTENT;
                default:
                    return fallback;
            }
        }
    }

    /** The style of a component: its {@code "backgroundColor"} and {@code "textColor"}. */
    public static class Style
    {
        @Nullable private final Integer backgroundColor;
        @Nullable private final Integer textColor;

        public Style(@NonNull final JsonObject styleJson) throws InvalidConfigurationException
        {
            try
            {
                this.backgroundColor = JsonUtils.getColor(styleJson, "backgroundColor");
                this.textColor = JsonUtils.getColor(styleJson, "textColor");
            }
            catch (final IllegalArgumentException e)
            {
                throw new InvalidConfigurationException("Invalid colour in style: " + styleJson, e);
            }
        }

        @Nullable
        public Integer getBackgroundColor()
        {
            return this.backgroundColor;
        }

        @Nullable
        public Integer getTextColor()
        {
            return this.textColor;
        }
    }

    /** Reads one attribute of a component for bindings. */
    public interface AttributeResolver
    {
        /**
         * @param component the component
         * @param expressionPath the rest of the binding path after the attribute, or null
         */
        @Nullable
        Object resolve(BindableComponent component, @Nullable String expressionPath);
    }

    /** Something that happened to a component. */
    public static final class Event
    {
        private final ComponentEvent type;

        public Event(@NonNull final ComponentEvent type)
        {
            this.type = type;
        }

        public ComponentEvent getType()
        {
            return this.type;
        }
    }

    /** Hears the events of a component and of the components inside it. */
    public interface ComponentListener
    {
        void onEvent(BindableComponent component, Event event);
    }

    /** Hears focus move among a component and the components inside it. */
    public interface MenuListener
    {
        /** A component gained or lost focus. */
        void onMenuSelected(BindableComponent component, boolean hasFocus);

        /** Focus moved from one component to another. */
        void onMenuChanged(@Nullable BindableComponent oldMenu, BindableComponent newMenu, boolean newMenuFocused);

        /** A component was added in place of another. */
        void onMenuAdded(@Nullable BindableComponent oldMenu, BindableComponent newMenu, boolean newMenuFocused);

        /** A component was removed, giving its place back to another. */
        void onMenuRemoved(BindableComponent oldMenu, @Nullable BindableComponent newMenu, boolean newMenuFocused);
    }
}
