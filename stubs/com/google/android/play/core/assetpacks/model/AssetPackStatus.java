// Stand-in for Play Core's assetpacks.model.AssetPackStatus: the status codes of an asset pack (Play's documented
// values, which the engine's scripts read).
package com.google.android.play.core.assetpacks.model;

public final class AssetPackStatus {
    public static final int UNKNOWN = 0;
    public static final int PENDING = 1;
    public static final int DOWNLOADING = 2;
    /**
     * Play's TRANSFERRING and WAITING_FOR_WIFI statuses are not defined in this stub.
     */
    public static final int COMPLETED = 4;
    public static final int FAILED = 5;
    public static final int CANCELED = 6;
    public static final int NOT_INSTALLED = 8;
}
