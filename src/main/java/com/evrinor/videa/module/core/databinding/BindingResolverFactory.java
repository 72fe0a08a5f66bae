package com.evrinor.videa.module.core.databinding;

/** Holds the resolver type through which binding providers find the value a field is read from. */
public final class BindingResolverFactory
{
    private BindingResolverFactory()
    {
    }

    /** Finds the value that a binding field is evaluated on. */
    public interface BindingResolver
    {
        /**
         * @param binder the binder evaluating the field
         * @param field the whole binding field, for example {@code app.purchases.entitled}
         * @return the value to evaluate the field on, or {@code null}
         */
        BindingValue resolve(DataBinder binder, String field);
    }
}
