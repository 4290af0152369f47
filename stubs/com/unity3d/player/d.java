// Stand-in for the Unity engine's asset pack interface com.unity3d.player.d (obfuscated name in the engine's
// classes.jar, a host program not rebuilt here): the engine hands AssetPackManagerWrapper in through it.
package com.unity3d.player;

import android.app.Activity;

public interface d {
    Object a(IAssetPackManagerDownloadStatusCallback callback);

    String a(String packName);

    void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    void a(Object listenerHandle);

    void a(String[] packNames);

    void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    void b(String packName);
}
