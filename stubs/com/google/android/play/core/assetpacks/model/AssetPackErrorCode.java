// Stand-in for Play Core's assetpacks.model.AssetPackErrorCode: the error codes of an asset pack (Play's documented
// values, which the engine's scripts read).
package com.google.android.play.core.assetpacks.model;

public final class AssetPackErrorCode {
    public static final int NO_ERROR = 0;
    public static final int PACK_UNAVAILABLE = -2;
    public static final int INTERNAL_ERROR = -100;
}
