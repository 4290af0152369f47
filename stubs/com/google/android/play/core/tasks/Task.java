// Stand-in for Play Core's tasks.Task (Play Core needs the Play Store, which cannot run here). The stand-in store
// answers at once, so a task is made complete, with its result or its failure; listeners run on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final RuntimeExecutionException failure;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Task(TResult result, RuntimeExecutionException failure) {
        this.result = result;
        this.failure = failure;
    }

    public TResult getResult() {
        if (failure != null) {
            throw failure;
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        main.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (failure == null) {
            main.post(() -> listener.onSuccess(result));
        }
        return this;
    }
}
