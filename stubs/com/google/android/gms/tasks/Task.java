// Stand-in for Play services' asynchronous task (Play services cannot run here): the work runs on
// the main thread after the given delay, and each listener is called on the main thread once the
// task has its result or its failure.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception failure;

    /**
     * Play services' Task has no static factory like this one; here the work runs on the main
     * thread, and only after delayMs has passed.
     */
    public static <T> Task<T> run(long delayMs, Callable<T> work) {
        Task<T> task = new Task<>();
        MAIN.postDelayed(() -> {
            try {
                task.result = work.call();
            } catch (Exception e) {
                task.failure = e;
            }
            task.complete = true;
            for (Runnable r : task.waiting) {
                r.run();
            }
            task.waiting.clear();
        }, delayMs);
        return task;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (failure == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (failure != null) {
                listener.onFailure(failure);
            }
        });
    }

    private Task<TResult> whenComplete(Runnable r) {
        MAIN.post(() -> {
            if (complete) {
                r.run();
            } else {
                waiting.add(r);
            }
        });
        return this;
    }
}
