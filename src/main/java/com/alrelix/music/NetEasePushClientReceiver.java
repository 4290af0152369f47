/*
 * Logs a new push device ID, and for each incoming notification looks up a drawable icon by name
 * before passing the message to the superclass.
 */
package com.alrelix.music;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class NetEasePushClientReceiver extends PushClientReceiver {

    public static final String TAG = "NGPush_" + NetEasePushClientReceiver.class.getSimpleName();

    private static final String PUSH_ICON = "ic_alarm_on_black_24dp";
    @Override
    public void onGetNewDevId(Context context, String newDevId) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regId:" + newDevId);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.d(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);

        // getIdentifier returns 0 when no drawable of that name exists; the icon and the flag are
        // set before the super call so it sees them.
        int iconId = context.getResources().getIdentifier(PUSH_ICON, "drawable", context.getPackageName());
        notifyMessage.setIcon(iconId);
        setForceShowMsgOnFront(true);

        super.onReceiveNotifyMessage(context, notifyMessage);
    }

}
