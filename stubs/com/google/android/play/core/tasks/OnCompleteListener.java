// Stand-in for Play Core's tasks.OnCompleteListener (Play Core needs the Play Store, which cannot run here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
