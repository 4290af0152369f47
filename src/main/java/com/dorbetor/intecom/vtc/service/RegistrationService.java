package com.dorbetor.intecom.vtc.service;

import android.app.IntentService;
import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets the push token for the configured sender (VTCString.GCM_ID), keeps it in VTCString.DEVICE_TOKEN and
 * the preference "DeviceToken", then sends the broadcast "intecom.vtc.sdk.devicetoken" that SDKManager waits for.
 */
public class RegistrationService extends IntentService {

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the IntentService worker thread, so the blocking register call is allowed.
        try {
            String token = GoogleCloudMessaging.getInstance(this).register(VTCString.GCM_ID);
            VTCString.DEVICE_TOKEN = token;
            Common.getPreferenceUtil(this).setValueString("DeviceToken", token);
            // The broadcast comes after both stores, so a receiver reading either one sees the new
            // token.
            sendBroadcast(new Intent("intecom.vtc.sdk.devicetoken"));
        } catch (IOException e) {
            // On failure nothing is stored or broadcast.
            Common.showLog("RegistrationService: " + e);
        }
    }
}
