// Stand-in for the RenRen games kit's report service (an outside publisher SDK and server that can't be had here).
// Each report is kept, as "event|field|field...", in the order it was made, and logged.
package com.renren.gameskit.renren;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RenRenGamesKitHttpService {
    private static RenRenGamesKitHttpService instance;
    public final List<String> reports = new ArrayList<>();

    public static synchronized RenRenGamesKitHttpService getSharedInstance(Context context) {
        if (instance == null) {
            instance = new RenRenGamesKitHttpService();
        }
        return instance;
    }

    public void reportActivateEvent(String channelId, String game, String platform, String appVersion, String isNewInstallation) {
        report("activate", channelId, game, platform, appVersion, isNewInstallation);
    }

    public void reportLoginEvent(String channelId, String game, String loginType, String passportID) {
        report("login", channelId, game, loginType, passportID);
    }

    private void report(String event, String... fields) {
        String line = event + "|" + String.join("|", fields);
        reports.add(line);
        Log.i("RenRenGamesKit", line);
    }
}
