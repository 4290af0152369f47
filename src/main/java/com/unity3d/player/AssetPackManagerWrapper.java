/*
 * Adapts the Play asset pack manager to Unity callback interfaces, posting asynchronous results
 * through a Handler to the Looper of the thread that made the request. A single lazily created
 * instance keeps one shared StateListener and a set of pack names still being fetched through it.
 * A download request first queries each pack's state. DownloadListener then either reports a
 * settled state directly or calls fetchPack, which creates or extends the shared listener and
 * starts the fetch. When terminal updates empty the pending set, the shared listener is
 * unregistered and cleared, so the next fetch registers a fresh one. Queries, cellular-data
 * confirmation, cancel, remove and location lookups pass straight through to the manager.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements com.unity3d.player.d {
    /**
     * Singleton, also used as the lock that guards pendingPacks and statusListener.
     */
    private static AssetPackManagerWrapper instance;

    // Shared listener and names of the packs still being fetched through it
    private StateListener statusListener;
    /**
     * Names of packs fetched through the shared listener that have not yet reached a terminal
     * state; read and written only while holding the instance lock.
     */
    private HashSet pendingPacks; // <String>
    private AssetPackManager assetPackManager;

    private AssetPackManagerWrapper (Context context)
    {
        if (instance != null) throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        assetPackManager = AssetPackManagerFactory.getInstance(context);
        pendingPacks = new HashSet();
    }

    public static com.unity3d.player.d getInstance(Context context)
    {
        // The context is used only when the first instance is created; contexts passed on later
        // calls are ignored.
        if (instance == null) instance = new AssetPackManagerWrapper(context);
        return instance;
    }

    /**
     * Locks on instance, so it can run only after getInstance has created it. When a shared
     * listener already exists, the callback is added to it but the listener keeps the looper it
     * was built with. This callback is then invoked on that earlier looper, not on the one passed
     * here.
     */
    private void fetchPack(final String packName, final IAssetPackManagerDownloadStatusCallback callback, final Looper looper)
    {
        synchronized (instance)
        {
            if (this.statusListener == null)
            {
                StateListener statusListener = new StateListener(callback, looper);
                this.assetPackManager.registerListener(statusListener);
                this.statusListener = statusListener;
            }
            else
            {
                this.statusListener.addCallback(callback);
            }


            // The name is recorded before the fetch starts and under the same lock handleState
            // takes for removal. So a terminal update cannot be processed before the pack is
            // counted as pending.
            this.pendingPacks.add(packName);
            this.assetPackManager.fetch(Collections.singletonList(packName));
        }
    }

    // Wrapper interface methods
    @Override
    public final Object a(IAssetPackManagerDownloadStatusCallback callback)
    {
        // Builds a standalone listener bound to the calling thread's looper, separate from the
        // shared one and from pendingPacks. The returned object is the handle that a(Object) later
        // unregisters.
        StateListener statusListener = new StateListener(callback);
        this.assetPackManager.registerListener(statusListener);

        return statusListener;
    }

    @Override
    public final String a(String packName)
    {
        AssetPackLocation assetPackLocation = this.assetPackManager.getPackLocation(packName);
        if (assetPackLocation == null)
        {
            // A pack with no known location gives an empty string rather than null.
            return "";
        }

        return assetPackLocation.assetsPath();
    }

    @Override
    public final void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback)
    {
        ConfirmationListener successListener = new ConfirmationListener(callback);
        // Only success is observed; the dialog's result code reaches the callback through
        // ConfirmationListener.
        this.assetPackManager.showCellularDataConfirmation(activity).addOnSuccessListener(successListener);
    }

    @Override
    public final void a(Object listenerHandle)
    {
        // Handles that are not StateListener instances, including null, are ignored.
        if (!(listenerHandle instanceof StateListener)) return;
        this.assetPackManager.unregisterListener((StateListener) listenerHandle);
    }

    @Override
    public final void a(String[] packNames)
    {
        this.assetPackManager.cancel(Arrays.asList(packNames));
    }

    @Override
    public final void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback)
    {
        for (String packName : packNames)
        {
            // One state query per pack, so each DownloadListener knows which pack to report even
            // when its task fails.
            this.assetPackManager.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new DownloadListener(callback, packName));
        }
    }

    @Override
    public final void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback)
    {
        this.assetPackManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new QueryListener(callback, packNames));
    }

    @Override
    public final void b(String packName)
    {
        this.assetPackManager.removePack(packName);
    }

    private final class StateListener implements AssetPackStateUpdateListener
    {
        /**
         * Raw set of download status callbacks; adding the same callback twice keeps one entry, so
         * it is notified once per update.
         */
        private HashSet callbacks = new HashSet();
        private Looper looper;

        public StateListener(IAssetPackManagerDownloadStatusCallback callback)
        {
            this(callback, Looper.myLooper());
        }

        public StateListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper)
        {
            this.callbacks.add(callback);
            this.looper = looper;
        }

        private Set cloneCallbacks(HashSet callbacks)
        {
            // Each posted runnable gets a snapshot, so addCallback calls made while it waits on
            // the looper do not change the set it iterates.
            return (Set) callbacks.clone();
        }

        private synchronized void handleState(AssetPackState assetPackState)
        {
            // COMPLETED, FAILED, UNKNOWN and CANCELED are treated as terminal and release the pack
            // from the pending set. Any other status only forwards progress.
            if (assetPackState.status() == AssetPackStatus.COMPLETED || assetPackState.status() == AssetPackStatus.FAILED || assetPackState.status() == AssetPackStatus.UNKNOWN || assetPackState.status() == AssetPackStatus.CANCELED)
            {
                synchronized (AssetPackManagerWrapper.instance)
                {
                    AssetPackManagerWrapper.this.pendingPacks.remove(assetPackState.name());
                    if (AssetPackManagerWrapper.this.pendingPacks.isEmpty())
                    {
                        // Unregisters through a(Object), then clears the field so the next
                        // fetchPack builds and registers a new listener.
                        AssetPackManagerWrapper.this.a(AssetPackManagerWrapper.this.statusListener);
                        AssetPackManagerWrapper.this.statusListener = null;
                    }
                }
            }

            if (callbacks.size() == 0)
            {
                return;
            }

            // State values are copied now, so the callbacks see this update even if later ones
            // arrive before the post runs.
            StatusRunnable runnable = new StatusRunnable(cloneCallbacks(callbacks), assetPackState.name(), assetPackState.status(), assetPackState.totalBytesToDownload(), assetPackState.bytesDownloaded(), assetPackState.transferProgressPercentage(), assetPackState.errorCode());
            new Handler(this.looper).post(runnable);
        }


        public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback)
        {
            this.callbacks.add(callback);
        }

        @Override
        public final void onStateUpdate(AssetPackState assetPackState)
        {
            handleState(assetPackState);
        }
    }

    private static final class DownloadListener implements OnCompleteListener<AssetPackStates>
    {
        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public DownloadListener(IAssetPackManagerDownloadStatusCallback callback, String packName)
        {
            this.callback = callback;
            // Captures the looper of the thread that issued the state query, which is the thread
            // whose looper receives the callbacks.
            this.looper = Looper.myLooper();
            this.packName = packName;
        }

        private void postStatus(String packName, int status, int errorCode, long totalSize)
        {
            // Only a completed pack reports bytes equal to its total; for example, COMPLETED with
            // 5000 total reports 5000 of 5000. Every other status reports 0 downloaded, and
            // progress is always 0.
            long bytesDownloaded = 0;
            if (status == AssetPackStatus.COMPLETED)
            {
                bytesDownloaded = totalSize;
            }

            StatusRunnable runnable = new StatusRunnable(Collections.singleton(this.callback), packName, status, totalSize, bytesDownloaded, 0, errorCode);
            new Handler(this.looper).post(runnable);
        }

        @Override
        public final void onComplete(Task<AssetPackStates> task)
        {
            AssetPackStates assetPackStates;
            try
            {
                assetPackStates = task.getResult();
            }
            catch (RuntimeExecutionException exception)
            {
                // A failed query is reported as UNKNOWN with the task's error code and a total
                // size of 0.
                postStatus(this.packName, AssetPackStatus.UNKNOWN, exception.getErrorCode(), 0);
                return;
            }


            Map<String, AssetPackState> packStates = assetPackStates.packStates();
            // An empty result produces no callback at all.
            if (packStates.size() == 0)
            {
                return;
            }

            for (AssetPackState assetPackState : packStates.values())
            {
                // A pack with no error that is not COMPLETED, FAILED or UNKNOWN is fetched. This
                // includes a CANCELED state, which is not in this exclusion list and so starts
                // another fetch.
                if (assetPackState.errorCode() == AssetPackErrorCode.NO_ERROR && assetPackState.status() != AssetPackStatus.COMPLETED && assetPackState.status() != AssetPackStatus.FAILED && assetPackState.status() != AssetPackStatus.UNKNOWN)
                {
                    instance.fetchPack(assetPackState.name(), this.callback, this.looper);
                }
                else
                {
                    // totalBytes covers the whole result, which here holds the single queried
                    // pack, so it equals that pack's size.
                    postStatus(assetPackState.name(), assetPackState.status(), assetPackState.errorCode(), assetPackStates.totalBytes());
                }
            }
        }
    }

    private static final class QueryListener implements OnCompleteListener<AssetPackStates>
    {
        private IAssetPackManagerStatusQueryCallback callback;
        private Looper looper;
        private String[] packNames;

        public QueryListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames)
        {
            this.callback = callback;
            this.looper = Looper.myLooper();
            this.packNames = packNames;
        }

        private static final class QueryRunnable implements Runnable
        {
            private IAssetPackManagerStatusQueryCallback callback;
            private long totalBytes;
            private String[] packNames;
            private int[] statuses;
            private int[] errorCodes;

            public QueryRunnable(IAssetPackManagerStatusQueryCallback callback, long totalBytes, String[] packNames, int[] statuses, int[] errorCodes)
            {
                this.callback = callback;
                this.totalBytes = totalBytes;
                this.packNames = packNames;
                this.statuses = statuses;
                this.errorCodes = errorCodes;
            }

            @Override
            public final void run()
            {
                this.callback.onStatusResult(this.totalBytes, this.packNames, this.statuses, this.errorCodes);
            }
        }

        @Override
        public final void onComplete(Task<AssetPackStates> task)
        {
            // With no callback there is nobody to notify, so the result is dropped.
            if (this.callback == null)
            {
                return;
            }

            AssetPackStates assetPackStates;
            try
            {
                assetPackStates = task.getResult();
            }
            catch (RuntimeExecutionException runtimeExecutionException)
            {
                String errMsg = runtimeExecutionException.getMessage();

                // If the error message names a requested pack, only the first such pack in request
                // order is reported as UNKNOWN with the error code, and the others get no report.
                for (String packName : this.packNames)
                {
                    if (errMsg.contains(packName))
                    {
                        QueryRunnable runnable = new QueryRunnable(callback, 0, new String[]{packName}, new int[]{AssetPackStatus.UNKNOWN}, new int[]{runtimeExecutionException.getErrorCode()});
                        new Handler(this.looper).post(runnable);
                        return;
                    }
                }

                // If no pack name appears in the message, every requested pack is reported as
                // UNKNOWN with the same error code and a total of 0.
                int[] unknownStatuses = new int[this.packNames.length];
                int[] errorCodes = new int[this.packNames.length];
                for (int i = 0; i < this.packNames.length; i++)
                {
                    unknownStatuses[i] = AssetPackStatus.UNKNOWN;
                    errorCodes[i] = runtimeExecutionException.getErrorCode();
                }

                QueryRunnable queryRunnable = new QueryRunnable(this.callback, 0, this.packNames, unknownStatuses, errorCodes);
                new Handler(this.looper).post(queryRunnable);
                return;
            }

            Map<String, AssetPackState> packStates = assetPackStates.packStates();
            // Arrays are sized from the result map, so the names reported come from the result
            // rather than the request, in the map's iteration order.
            String[] callbackPackNames = new String[packStates.size()];
            int[] callbackStatuses = new int[packStates.size()];
            int[] callbackErrCodes = new int[packStates.size()];


            int i = 0;
            for (AssetPackState assetPackState : packStates.values())
            {
                callbackPackNames[i] = assetPackState.name();
                callbackStatuses[i] = assetPackState.status();
                callbackErrCodes[i] = assetPackState.errorCode();
                i++;
            }


            QueryRunnable runnable = new QueryRunnable(this.callback, assetPackStates.totalBytes(), callbackPackNames, callbackStatuses, callbackErrCodes);
            new Handler(this.looper).post(runnable);
        }
    }

    private static final class ConfirmationListener implements OnSuccessListener<Integer>
    {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper;

        public ConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback)
        {
            this.callback = callback;
            this.looper = Looper.myLooper();
        }

        private static final class ConfirmationRunnable implements Runnable
        {
            private IAssetPackManagerMobileDataConfirmationCallback callback;
            private boolean confirmed;

            ConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean confirm)
            {
                this.callback = callback;
                this.confirmed = confirm;
            }

            @Override
            public final void run()
            {
                this.callback.onMobileDataConfirmationResult(this.confirmed);
            }
        }

        private void postResult(Integer resultCode)
        {
            if (this.callback == null)
            {
                return;
            }
            // Confirmation is true only for Activity.RESULT_OK; any other code, such as
            // RESULT_CANCELED, reports false.
            ConfirmationRunnable runnable = new ConfirmationRunnable(this.callback, resultCode == Activity.RESULT_OK);
            new Handler(this.looper).post(runnable);
        }

        @Override
        public final void onSuccess(Integer resultCode)
        {
            postResult(resultCode);
        }
    }

    private static final class StatusRunnable implements Runnable
    {
        /**
         * Raw set of download status callbacks, cast back to that type when run.
         */
        private Set callbacks;
        private String packName;
        private int status;
        private long totalBytes;
        private long bytesDownloaded;
        private int progress;
        private int errorCode;

        StatusRunnable(Set callbacks, String packName, int status, long totalBytes, long bytesDownloaded, int progress, int errorCode)
        {
            this.callbacks = callbacks;
            this.packName = packName;
            this.status = status;
            this.totalBytes = totalBytes;
            this.bytesDownloaded = bytesDownloaded;
            this.progress = progress;
            this.errorCode = errorCode;
        }

        @Override
        public final void run()
        {
            // Runs on the target looper's thread, giving every callback in the set identical
            // values for this one update.
            for (Object callback : this.callbacks)
            {
                ((IAssetPackManagerDownloadStatusCallback) callback).onStatusUpdate(this.packName, this.status, this.totalBytes, this.bytesDownloaded, this.progress, this.errorCode);
            }
        }
    }
}
