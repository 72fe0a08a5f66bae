/*
 * Wraps a value that is ready at construction as a Future: it always reports done and never
 * cancelled, and both get overloads return the value at once without waiting.
 */
package com.evrinor.commonutilities.async;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** A {@link Future} whose value is known already. */
public class ImmediateFuture<T> implements Future<T> {

    private final T value;

    public ImmediateFuture(final T value) {
        this.value = value;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // Cancelling always fails because the work is already done.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T get(final long timeout, final TimeUnit unit) {
        return value;
    }
}
