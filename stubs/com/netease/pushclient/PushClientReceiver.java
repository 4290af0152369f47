// Stand-in for the NetEase push client's PushClientReceiver (an outside push service that can't be had here).
// A push arrives as the broadcast ACTION_PUSH with the extras "title" and "msg"; the receiver turns it into a
// NotifyMessage and, unless the app is in front and showing in front is not forced, posts it as a notification.
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.netease.pushclient.PUSH";
    private static final String CHANNEL = "push";
    private boolean forceShowMsgOnFront;

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("msg")));
    }

    public void onGetNewDevId(Context context, String newDevId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        if (!forceShowMsgOnFront && isInFront(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(notifyMessage.icon).setContentTitle(notifyMessage.title)
                .setContentText(notifyMessage.msg).setAutoCancel(true);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    protected void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    private static boolean isInFront(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
