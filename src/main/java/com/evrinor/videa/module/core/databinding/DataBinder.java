package com.evrinor.videa.module.core.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.collections.PrefixTrie;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.providers.PrefixBindingProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds configuration text to data. A text is a template whose {@code {field}} placeholders are
 * replaced by their values; with auto-brace the whole text is one field. A field under
 * goes to the registered {@link PrefixBindingProvider} with the longest matching prefix, such as
 * {@code model.}, which reads the bound {@link Bindable}. Unresolved fields read as empty.
 */
public final class DataBinder
{
    private static final String MODEL_PREFIX = "model.";
    private static final PrefixTrie<PrefixBindingProvider> providers = new PrefixTrie<>();
    private static final DataBinder DEFAULT = new Builder().build();

    private final State state;
    private final boolean autoBrace;

    private DataBinder(final State state, final boolean autoBrace)
    {
        this.state = state;
        this.autoBrace = autoBrace;
    }

    /** A binder with no component and no bound data. */
    @NonNull
    public static DataBinder getDefault()
    {
        return DEFAULT;
    }

    /** Registers a provider for the fields under its prefix, replacing one of the same prefix. */
    public static void register(@NonNull final PrefixBindingProvider provider)
    {
        synchronized (providers)
        {
            providers.put(provider.getPrefix(), provider);
        }
    }

    /** Registers the default provider: {@code model.<path>}, read in the bound {@link Bindable}. */
    public static void registerDefaults()
    {
        register(new PrefixBindingProvider(MODEL_PREFIX, new BindingResolverFactory.BindingResolver()
        {
            @Override
            public BindingValue resolve(final DataBinder binder, final String field)
            {
                final Bindable bindable = binder.getState().getBindable();
                return (bindable == null) ? null : new BindingValue()
                {
                    @Override
                    public String evaluate(final String path)
                    {
                        return bindable.evaluate(path.substring(MODEL_PREFIX.length()));
                    }
                };
            }
        }, 0));
    }

    /**
     * Splits a binding path at its dots, but not at dots inside brackets, quotes or backticks;
     * backticks around a whole segment are removed: {@code a.`b.c`[x="1.2"]} gives
     * {@code a}, {@code b.c} and {@code [x="1.2"]}.
     */
    @NonNull
    public static String[] splitPath(@Nullable final String path)
    {
        final List<String> parts = new ArrayList<>();

        if (path == null || path.isEmpty())
        {
            return new String[0];
        }

        final StringBuilder part = new StringBuilder();
        int brackets = 0;
        char quote = 0;

        for (final char c : path.toCharArray())
        {
            if (quote != 0)
            {
                quote = (c == quote) ? 0 : quote;
            }
            else if (c == '"' || c == '\'' || c == '`')
            {
                quote = c;
            }
            else if (c == '[')
            {
                brackets++;
            }
            else if (c == ']')
            {
                brackets--;
            }
            else if (c == '.' && brackets <= 0)
            {
                parts.add(unquote(part.toString()));
                part.setLength(0);
                continue;
            }
            part.append(c);
        }

        parts.add(unquote(part.toString()));
        return parts.toArray(new String[0]);
    }

    private static String unquote(final String part)
    {
        return (part.length() > 1 && part.charAt(0) == '`' && part.charAt(part.length() - 1) == '`') ? part.substring(1, part.length() - 1) : part;
    }

    /** Returns a binder on the same data that reads a whole text as one field, or not. */
    @NonNull
    public DataBinder withAutoBrace(final boolean autoBrace)
    {
        return (autoBrace == this.autoBrace) ? this : new DataBinder(this.state, autoBrace);
    }

    @NonNull
    public State getState()
    {
        return this.state;
    }

    /** Evaluates the text; never null: unresolved fields read as empty. */
    @NonNull
    public String evaluate(@Nullable final String text)
    {
        final String value = this.evaluateOrNull(text, false);
        return (value != null) ? value : "";
    }

    /**
     * Evaluates the text.
     *
     * @param text the text
     * @param nullIfAnyMissing with a template, whether one unresolved field makes the whole result
     *                         null; otherwise unresolved fields read as empty
     * @return the value, or null where the field (or, as asked, any field) is unresolved
     */
    @Nullable
    public String evaluateOrNull(@Nullable final String text, final boolean nullIfAnyMissing)
    {
        if (text == null)
        {
            return null;
        }
        if (this.autoBrace)
        {
            final String field = text.trim();
            return (field.startsWith("{") && field.endsWith("}")) ? this.resolve(field.substring(1, field.length() - 1).trim()) : this.resolve(field);
        }

        final StringBuilder result = new StringBuilder();
        int index = 0;
        while (index < text.length())
        {
            final int open = text.indexOf('{', index);
            final int close = (open < 0) ? -1 : text.indexOf('}', open);
            if (close < 0)
            {
                result.append(text, index, text.length());
                break;
            }
            result.append(text, index, open);
            final String value = this.resolve(text.substring(open + 1, close).trim());
            if (value == null && nullIfAnyMissing)
            {
                return null;
            }
            result.append((value != null) ? value : "");
            index = close + 1;
        }
        return result.toString();
    }

    /** Evaluates the text as one field or template and returns its value as an object, or null. */
    @Nullable
    public Object evaluateObject(@Nullable final String text)
    {
        return this.evaluateOrNull(text, true);
    }

    @Nullable
    private String resolve(final String field)
    {
        if (field.isEmpty())
        {
            return null;
        }
        final PrefixBindingProvider provider;
        synchronized (providers)
        {
            provider = providers.matchPrefix(field);
        }
        return (provider != null && provider.canResolve(field)) ? provider.resolve(this, field) : null;
    }

    /** What a binder is bound to. */
    public static final class State
    {
        @Nullable private final ComponentBase component;
        @Nullable private final BindableHolder bindableSource;
        @Nullable private final Bindable bindable;

        private State(@Nullable final ComponentBase component, @Nullable final BindableHolder bindableSource, @Nullable final Bindable bindable)
        {
            this.component = component;
            this.bindableSource = bindableSource;
            this.bindable = bindable;
        }

        @Nullable
        public ComponentBase getComponent()
        {
            return this.component;
        }

        /** The bound data: the bindable given, else the one its source holds now. */
        @Nullable
        public Bindable getBindable()
        {
            return (this.bindable != null || this.bindableSource == null) ? this.bindable : this.bindableSource.getBindable();
        }
    }

    /** Builds a binder; each part may be null. */
    public static final class Builder
    {
        private ComponentBase component;
        private BindableHolder bindableSource;
        private Bindable bindable;
        private boolean autoBrace;

        public Builder withComponent(@Nullable final ComponentBase component)
        {
            this.component = component;
            return this;
        }

        public Builder withBindable(@Nullable final Bindable bindable)
        {
            this.bindable = bindable;
            return this;
        }

        /** Binds to whatever the holder holds when a field is read. */
        public Builder withBindableSource(@Nullable final BindableHolder source)
        {
            this.bindableSource = source;
            return this;
        }

        public Builder withAutoBrace(final boolean autoBrace)
        {
            this.autoBrace = autoBrace;
            return this;
        }

        @NonNull
        public DataBinder build()
        {
            return new DataBinder(new State(this.component, this.bindableSource, this.bindable), this.autoBrace);
        }
    }
}
