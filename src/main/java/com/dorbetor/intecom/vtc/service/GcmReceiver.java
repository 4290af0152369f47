package com.dorbetor.intecom.vtc.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.dorbetor.intecom.vtc.nofication.GcmIntentService;

/**
 * Hands each push broadcast to GcmIntentService under a wake lock, which the service releases with
 * completeWakefulIntent.
 */
public class GcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component keeps the push inside this package's own service.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // The result reaches the sender only for an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
