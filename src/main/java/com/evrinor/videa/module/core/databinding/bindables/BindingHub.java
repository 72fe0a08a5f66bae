package com.evrinor.videa.module.core.databinding.bindables;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.BindingResolverFactory;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.listeners.BindingEvent;
import com.evrinor.videa.module.core.databinding.listeners.BindingListener;
import com.evrinor.videa.module.core.databinding.providers.PrefixBindingProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Where binding changes meet: listeners watch binding texts, and a change of a field is told to
 * each listener whose texts name it. It also reads components' attributes,
 * {@code component.<id>.<attribute>[.<path>]}, in the component tree of the binder.
 */
public final class BindingHub
{
    private static final BindingHub INSTANCE = new BindingHub();
    private static final String COMPONENT_PREFIX = "component.";

    private final AtomicLong handles = new AtomicLong();
    private final Map<Long, Watch> watches = new ConcurrentHashMap<>();

    private BindingHub()
    {
    }

    @NonNull
    public static BindingHub getInstance()
    {
        return INSTANCE;
    }

    /** Registers the reading of component attributes. */
    public static void register()
    {
        DataBinder.register(new PrefixBindingProvider("component", new BindingResolverFactory.BindingResolver()
        {
            @Override
            public BindingValue resolve(final DataBinder binder, final String field)
            {
                ComponentBase root = binder.getState().getComponent();
                while (root != null && root.getParent() != null)
                {
                    root = root.getParent();
                }
                final String[] parts = field.substring(COMPONENT_PREFIX.length()).split("\\.", 3);
                final BindableComponent component = (root instanceof BindableComponent && parts.length > 1) ? ((BindableComponent) root).findComponentById(parts[0]) : null;
                if (component == null)
                {
                    return null;
                }
                final Object value = component.resolveAttribute(parts[1], (parts.length > 2) ? parts[2] : null);
                return new BindingValue()
                {
                    @Override
                    public String evaluate(final String path)
                    {
                        return (value != null) ? String.valueOf(value) : null;
                    }
                };
            }
        }, 0));
    }

    /**
     * Watches the given binding texts.
     *
     * @param listener told, on the main thread, when a field that a text names changes
     * @param context handed to the listener with each change
     * @return the handle that removes the listener
     */
    @NonNull
    public Long addListener(@NonNull final BindingListener listener, @Nullable final Object context, @NonNull final String... texts)
    {
        final Long handle = this.handles.incrementAndGet();
        this.watches.put(handle, new Watch(listener, context, texts));
        return handle;
    }

    public void removeListener(@Nullable final Long handle)
    {
        if (handle != null)
        {
            this.watches.remove(handle);
        }
    }

    /** Tells the listeners whose texts name the field (or a field under it) that it changed. */
    public void notifyChanged(@NonNull final String field)
    {
        final BindingEvent event = new BindingEvent(field);
        for (final Watch watch : this.watches.values())
        {
            if (watch.matches(field))
            {
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        watch.listener.onBindingChanged(event, false, new Object[]{watch.context});
                    }
                });
            }
        }
    }

    private static final class Watch
    {
        private final BindingListener listener;
        private final Object context;
        private final String[] texts;

        private Watch(final BindingListener listener, final Object context, final String[] texts)
        {
            this.listener = listener;
            this.context = context;
            this.texts = texts;
        }

        private boolean matches(final String field)
        {
            for (final String text : this.texts)
            {
                if (text != null && text.contains(field))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
