package com.dorbetor.intecom.vtc.common;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The executor the SDK's image loads run on.
 */
public class MediaAsync {
    /**
     * The shared AsyncTask pool, so these loads run side by side rather than one after another.
     */
    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
