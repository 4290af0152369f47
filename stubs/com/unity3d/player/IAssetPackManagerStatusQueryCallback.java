// Stand-in for the Unity engine's IAssetPackManagerStatusQueryCallback: the answer to an asset pack status query.
package com.unity3d.player;

public interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] names, int[] statuses, int[] errorCodes);
}
