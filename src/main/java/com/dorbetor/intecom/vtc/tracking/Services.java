/*
 * A started, unbound service that also acts as its own RequestListener. The close report it sends
 * from onTaskRemoved therefore reports back into the two logging callbacks below.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;

/**
 * Started by initStartSDK; when the user removes the game's task it logs the app close
 * (SDKManager.AnalyticsStopAppEvent).
 */
public class Services extends Service implements RequestListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only as a started service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The connection takes this service as both context and listener, so its outcome arrives
        // in onPostExecuteSuccess or onPostExecuteError.
        SDKManager.AnalyticsStopAppEvent(new VtcConnection(this, this), this, VTCString.UTM);
        // Stops the service once the close report has been handed to the connection.
        stopSelf();
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeAction, String info, String reply) {
        // Success is only logged; nothing else is done with the reply.
        Common.showLog("Services: " + typeAction + " " + info);
    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeAction, String errorCode, String message,
                                   String requestUrl, String requestData) {
        Common.showLog("Services: " + typeAction + " " + errorCode + " " + message);
    }
}
