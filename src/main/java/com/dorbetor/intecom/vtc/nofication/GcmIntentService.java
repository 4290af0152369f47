/*
 * Handles a push intent from GcmReceiver on an IntentService worker thread. It reads the "message"
 * extra and asks GoogleCloudMessaging for the message type. Only regular messages whose JSON
 * carries a non-empty clientId are passed to NotiVtc.notiHandle; send-error and deleted types are
 * dropped.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.service.GcmReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    public static final String TAG = "SAMPLEDEV_GCM";
    private NotificationManager mNotificationManager;
    Context context;


    @SuppressWarnings("deprecation")
    public GcmIntentService() {
        // The name passed to IntentService names its worker thread; queued intents are handled
        // there one at a time.
        super("RegistrationService");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String message = intent.getStringExtra("message");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Common.showLog("onHandleIntent: " + message);
                // The "null" check skips a message whose text is literally null.
                if (message != null && !message.equals("") && !message.equals("null")) {
                    try {
                        JSONObject msg = new JSONObject(message);
                        String clientId = msg.optString("clientId");
                        // optString gives "" for a missing key and "null" for a JSON null, so a
                        // payload with no clientId, or with clientId set to null, is dropped here.
                        if (clientId != null && !clientId.equals("")&& !clientId.equals("null") ) {
                            NotiVtc.notiHandle(getApplicationContext(), msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Sits after every branch, so ignored types, blank messages and parse failures also reach
        // it.
        GcmReceiver.completeWakefulIntent(intent);
    }
}
