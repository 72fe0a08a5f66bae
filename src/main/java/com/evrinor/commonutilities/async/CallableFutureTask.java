package com.evrinor.commonutilities.async;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A {@link FutureTask} that tells its callback when it is done, whether it completed, failed or
 * was cancelled.
 */
public class CallableFutureTask<T> extends FutureTask<T> {

    @Nullable
    private final FutureCallback<T> callback;

    public CallableFutureTask(@NonNull final Callable<T> callable, @Nullable final FutureCallback<T> callback) {
        super(callable);
        this.callback = callback;
    }

    @Override
    protected void done() {
        if (callback != null) {
            callback.onComplete(this);
        }
    }

    /** Told when a {@link CallableFutureTask} is done; the future holds the result. */
    public interface FutureCallback<T> {
        void onComplete(Future<T> future);
    }
}
