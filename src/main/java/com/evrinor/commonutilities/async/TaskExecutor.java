package com.evrinor.commonutilities.async;

import android.os.AsyncTask;

/** Runs {@link AsyncTask}s on the background pool, so that they run in parallel. */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    @SafeVarargs
    public static <P> void execute(final AsyncTask<P, ?, ?> task, final P... params) {
        task.executeOnExecutor(AsyncBase.getBackgroundExecutor(), params);
    }
}
