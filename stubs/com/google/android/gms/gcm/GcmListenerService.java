// Stand-in for Google Play services (play-services-gcm): a service that gets each push intent it is started with as
// onMessageReceived(from, extras), or onDeletedMessages / onSendError by the intent's message type.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    public abstract void onDeletedMessages();

    public abstract void onMessageSent(String msgId);

    public abstract void onSendError(String msgId, String error);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            // onMessageSent is never called here, unlike the real service, which calls it for a
            // send_event message.
            if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(type)) {
                onDeletedMessages();
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(type)) {
                onSendError(extras.getString("google.message_id"), extras.getString("error"));
            } else {
                onMessageReceived(extras.getString("from"), extras);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
