package com.evrinor.videa.module.core.databinding.providers;

import com.evrinor.videa.module.core.databinding.BindingResolverFactory;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.databinding.DataBinder;

/**
 * Resolves the binding fields that start with its prefix, such as {@code app.local}; registered
 * with {@link DataBinder#register(PrefixBindingProvider)}.
 */
public class PrefixBindingProvider
{
    private final String prefix;
    private final BindingResolverFactory.BindingResolver resolver;
    private final long flags;

    public PrefixBindingProvider(final String prefix, final BindingResolverFactory.BindingResolver resolver, final int flags)
    {
        this.prefix = prefix;
        this.resolver = resolver;
        this.flags = flags;
    }

    public final String getPrefix()
    {
        return this.prefix;
    }

    /** Whether this provider resolves the given field; by default any field under its prefix. */
    public boolean canResolve(final String field)
    {
        return field.startsWith(this.prefix);
    }

    /** The flags of the given field, telling what kind of value it reads; the provider's own by default. */
    protected long getFieldFlags(final String field)
    {
        return this.flags;
    }

    /** Returns the text of the given field, or {@code null}. */
    public final String resolve(final DataBinder binder, final String field)
    {
        final BindingValue value = this.resolver.resolve(binder, field);
        return (value != null) ? value.evaluate(field) : null;
    }
}
