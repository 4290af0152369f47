// Stand-in for the Unity engine's IAssetPackManagerDownloadStatusCallback: an asset pack's download progress.
package com.unity3d.player;

public interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String name, int status, long totalBytes, long bytesDownloaded, int transferProgress,
            int errorCode);
}
