// Stand-in for Play Core's assetpacks.AssetPackManager (Play Asset Delivery, a Play Store service that cannot run
// here). The store's side is offerPack(name, folder): the files in the folder are that pack's assets. fetch copies
// them into the app's files folder one file per main-looper turn, telling the listeners PENDING, DOWNLOADING with
// the bytes so far and COMPLETED (or CANCELED when cancelled); removePack deletes them again. A pack the store was
// not offered is answered as the store answers an unknown pack: the task fails with PACK_UNAVAILABLE, naming it.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager {
    private static final Map<String, File> store = new HashMap<>();

    private final File root;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, AssetPackState> states = new HashMap<>();
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        root = new File(context.getFilesDir(), "assetpacks");
    }

    /** The store's side: offers a pack whose assets are the files in folder. */
    public static synchronized void offerPack(String name, File folder) {
        store.put(name, folder);
    }

    private static synchronized File[] storeFiles(String name) {
        File folder = store.get(name);
        return folder == null ? null : folder.listFiles(File::isFile);
    }

    private File assets(String name) {
        return new File(root, name + "/assets");
    }

    private synchronized AssetPackState state(String name) {
        AssetPackState state = states.get(name);
        File[] files = storeFiles(name);
        if (state != null || files == null) {
            return state;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, size, 0);
    }

    private void update(String name, int status, int errorCode, long bytesDownloaded) {
        AssetPackState state;
        synchronized (this) {
            state = new AssetPackState(name, status, errorCode, state(name).totalBytesToDownload(), bytesDownloaded);
            states.put(name, state);
        }
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> found = new HashMap<>();
        for (String name : packNames) {
            AssetPackState state = state(name);
            if (state == null) {
                return new Task<>(null, new RuntimeExecutionException("Asset pack '" + name + "' is not available",
                        AssetPackErrorCode.PACK_UNAVAILABLE));
            }
            found.put(name, state);
        }
        return new Task<>(new AssetPackStates(found), null);
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        Task<AssetPackStates> task = getPackStates(packNames);
        for (String name : packNames) {
            AssetPackState state = state(name);
            // Unlike Play Asset Delivery, whose fetch can leave a large pack waiting in
            // WAITING_FOR_WIFI on mobile data, a fetch here goes straight to PENDING and never
            // waits for Wi-Fi.
            if (state != null && state.status() != AssetPackStatus.COMPLETED
                    && state.status() != AssetPackStatus.PENDING && state.status() != AssetPackStatus.DOWNLOADING) {
                update(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, 0);
                main.post(() -> copy(name, 0, 0));
            }
        }
        return task;
    }

    private void copy(String name, int index, long done) {
        int status = state(name).status();
        if (status != AssetPackStatus.PENDING && status != AssetPackStatus.DOWNLOADING) {
            return;
        }
        File[] files = storeFiles(name);
        if (index == files.length) {
            update(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, done);
            return;
        }
        try {
            assets(name).mkdirs();
            Files.copy(files[index].toPath(), new File(assets(name), files[index].getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            update(name, AssetPackStatus.FAILED, AssetPackErrorCode.INTERNAL_ERROR, done);
            return;
        }
        long copied = done + files[index].length();
        update(name, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, copied);
        main.post(() -> copy(name, index + 1, copied));
    }

    public AssetPackLocation getPackLocation(String packName) {
        AssetPackState state = state(packName);
        if (state == null || state.status() != AssetPackStatus.COMPLETED) {
            return null;
        }
        return new AssetPackLocation(assets(packName).getPath());
    }

    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> found = new HashMap<>();
        for (String name : packNames) {
            AssetPackState state = state(name);
            if (state == null) {
                continue;
            }
            if (state.status() == AssetPackStatus.PENDING || state.status() == AssetPackStatus.DOWNLOADING) {
                update(name, AssetPackStatus.CANCELED, AssetPackErrorCode.NO_ERROR, state.bytesDownloaded());
            }
            found.put(name, state(name));
        }
        return new AssetPackStates(found);
    }

    public Task<Void> removePack(String packName) {
        File[] files = assets(packName).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        synchronized (this) {
            states.remove(packName);
        }
        return new Task<>(null, null);
    }

    /** The user cannot be asked here: answered as declined. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return new Task<>(Activity.RESULT_CANCELED, null);
    }
}
