// Stand-in for Play Core's assetpacks.AssetPackStateUpdateListener: told of each change of a pack's state.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
