// Stand-in for the Unity engine's IAssetPackManagerMobileDataConfirmationCallback: the user's answer to downloading
// asset packs over mobile data.
package com.unity3d.player;

public interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean confirmed);
}
