// Stand-in for Play Core's tasks.OnSuccessListener (Play Core needs the Play Store, which cannot run here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
