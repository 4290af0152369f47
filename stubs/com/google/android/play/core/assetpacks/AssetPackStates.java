// Stand-in for Play Core's assetpacks.AssetPackStates: the states of the packs asked for and their total size.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }

    public long totalBytes() {
        long total = 0;
        for (AssetPackState state : packStates.values()) {
            total += state.totalBytesToDownload();
        }
        return total;
    }
}
