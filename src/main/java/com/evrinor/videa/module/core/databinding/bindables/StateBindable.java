package com.evrinor.videa.module.core.databinding.bindables;

import android.support.annotation.NonNull;

/** The session's named values, kept in memory while the app runs: {@code app.session.<name>}. */
public final class StateBindable extends ValueBindable
{
    private static final String SESSION_PREFIX = "app.session";
    private static final StateBindable SESSION = new StateBindable();

    private StateBindable()
    {
        super(SESSION_PREFIX, null);
    }

    @NonNull
    public static StateBindable getSession()
    {
        return SESSION;
    }

    /** Registers the reading of session values. */
    public static void register()
    {
        registerProvider(SESSION_PREFIX, new Source()
        {
            @Override
            public ValueBindable get()
            {
                return SESSION;
            }
        });
    }

    @NonNull
    @Override
    public BindableType getType()
    {
        return BindableType.SESSION;
    }
}
