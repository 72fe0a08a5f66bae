package com.evrinor.commonutilities.results;

import android.support.annotation.Nullable;

import com.evrinor.commonutilities.functions.Converter;

/**
 * Holds one result that another thread or callback sets; all access is synchronized.
 */
public class ResultHolder<T> {

    @Nullable
    private T value;

    public ResultHolder() {
        this(null);
    }

    public ResultHolder(@Nullable final T initial) {
        this.value = initial;
    }

    public synchronized void set(@Nullable final T value) {
        this.value = value;
    }

    @Nullable
    public synchronized T get() {
        return this.value;
    }

    /** Sets the given value and returns the one it replaces. */
    @Nullable
    public synchronized T getAndSet(@Nullable final T value) {
        final T old = this.value;
        this.value = value;
        return old;
    }

    /** Holds an exception that a task raised, to be rethrown on the waiting thread. */
    public static class ExceptionResult<E extends Throwable> extends ResultHolder<Throwable> {

        public ExceptionResult() {
            super();
        }

        public void setException(@Nullable final Throwable exception) {
            set(exception);
        }

        /** Converts a stored exception with the given converter and throws the result. */
        public <X extends Throwable> void rethrow(final Converter<? super E, X> converter) throws X {
            final Throwable exception = get();

            if (exception != null) {
                @SuppressWarnings("unchecked")
                final X converted = converter.convert((E) exception);
                throw converted;
            }
        }
    }
}
