package com.evrinor.videa.module.core.expressions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.async.DelayedTask;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.listeners.BindingEvent;
import com.evrinor.videa.module.core.databinding.listeners.BindingListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches binding texts: once one of their fields changes, and no other change follows within the
 * delay, the listener hears, on the main thread, which texts now resolve and which do not.
 */
public final class BindableJsonUtils
{
    private static final Pattern FIELD = Pattern.compile("\\{([^{}]+)\\}");

    private final String[] texts;
    private final ChangeListener listener;
    private final DataBinder binder;
    private final boolean notifyOnStart;
    private final DelayedTask notifier;
    @Nullable private Long handle;

    /**
     * @param texts the binding texts to watch
     * @param listener what hears their changes
     * @param component the component the texts are evaluated on, or null
     * @param source the holder of the data the texts are evaluated on
     * @param notifyOnStart whether the listener hears once as soon as watching starts
     * @param delayMillis how long changes are gathered before the listener hears
     */
    public BindableJsonUtils(@NonNull final String[] texts, @NonNull final ChangeListener listener, @Nullable final BindableComponent component,
                             @Nullable final BindableHolder source, final boolean notifyOnStart, final long delayMillis)
    {
        this.texts = texts;
        this.listener = listener;
        this.binder = new DataBinder.Builder().withComponent(component).withBindableSource(source).build();
        this.notifyOnStart = notifyOnStart;
        this.notifier = new DelayedTask(HandlerHelper.getMainExecutor(), new Runnable()
        {
            @Override
            public void run()
            {
                BindableJsonUtils.this.notifyListener();
            }
        }, delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The binding fields in the strings of the JSON, each once, in order. */
    @NonNull
    public static String[] getExpressions(@Nullable final JsonObject json)
    {
        final Set<String> fields = new LinkedHashSet<>();
        collect(json, fields);
        return fields.toArray(new String[0]);
    }

    private static void collect(@Nullable final JsonElement element, final Set<String> fields)
    {
        if (element == null || element.isJsonNull())
        {
            return;
        }
        if (element.isJsonObject())
        {
            for (final Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
            {
                collect(entry.getValue(), fields);
            }
        }
        else if (element.isJsonArray())
        {
            for (final JsonElement item : element.getAsJsonArray())
            {
                collect(item, fields);
            }
        }
        else if (element.getAsJsonPrimitive().isString())
        {
            final Matcher matcher = FIELD.matcher(element.getAsString());
            while (matcher.find())
            {
                fields.add(matcher.group(1).trim());
            }
        }
    }

    public void start()
    {
        this.stop();
        this.handle = ConfigManager.getBindingManager().addListener(new BindingListener()
        {
            @Override
            public void onBindingChanged(final BindingEvent event, final boolean newSession, final Object[] results)
            {
                BindableJsonUtils.this.notifier.reset();
            }
        }, null, this.texts);
        if (this.notifyOnStart)
        {
            this.notifier.reset();
        }
    }

    public void stop()
    {
        ConfigManager.getBindingManager().removeListener(this.handle);
        this.handle = null;
    }

    private void notifyListener()
    {
        if (this.handle == null)
        {
            return;
        }
        final List<String> resolved = new ArrayList<>();
        final List<String> unresolved = new ArrayList<>();
        for (final String text : this.texts)
        {
            (this.binder.withAutoBrace(!text.contains("{")).evaluateOrNull(text, true) != null ? resolved : unresolved).add(text);
        }
        this.listener.onBindablesChanged(this.texts, resolved.toArray(new String[0]), unresolved.toArray(new String[0]));
    }

    /** Hears that watched binding texts changed. */
    public interface ChangeListener
    {
        /**
         * @param watchedKeys the texts watched
         * @param addedKeys those that now resolve
         * @param removedKeys those that do not
         */
        void onBindablesChanged(String[] watchedKeys, String[] addedKeys, String[] removedKeys);
    }
}
