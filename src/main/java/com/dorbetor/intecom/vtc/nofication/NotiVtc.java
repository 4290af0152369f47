/*
 * Turns a push payload into either an in-app dialog or a system notification, and reports each
 * delivery and each dialog click to a confirmation endpoint. notiHandle picks the path from the
 * stored notification config and from whether this app's activity is on top of the most recent
 * task. initNormalNoti builds and posts the notification, showDialogNoti posts a dialog to the
 * main thread, and initConfirmReceived sends the report. Two static fields are shared: mContext,
 * set only through startInit, hosts dialogs and their reports, and jsonData holds the latest
 * payload. startInit must run before a foreground push can show a dialog.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiVtc {
    /**
     * Null until startInit runs; while it is null, foreground pushes show no dialog and send no
     * received report, though notiHandle still returns normally.
     */
    private static Context mContext;
    /**
     * Overwritten by each non-null payload; a dialog's OK button reads the copy taken when that
     * dialog was requested.
     */
    private static JSONObject jsonData;
    /**
     * Fixed channel id; creating a channel again with an existing id does not add a second
     * channel, so every notification shares it.
     */
    private static final String CHANNEL_ID = "push_notice";

    public NotiVtc() {
    }

    /**
     * Stores context in mContext through the Builder constructor; a later call replaces the
     * earlier context.
     */
    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Callers are the GCM services, so this runs off the main thread, and the picture download in
     * initNormalNoti may block here.
     */
    public static void notiHandle(Context context, JSONObject jsonData) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is ordered most recent first, so index 0 is the task the user sees.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // With no task (a process started only for the push) or no top activity the app is not in
        // front.
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0);
        String appPackageName = context.getPackageName();
        // For example, with this app's activity on top the package names match (case ignored) and
        // the dialog path runs; with a launcher on top the value is false.
        isAppRunning = runningTaskInfo != null && runningTaskInfo.topActivity != null
                && runningTaskInfo.topActivity.getPackageName().equalsIgnoreCase(appPackageName);
        if (jsonData != null) {
            // Kept statically for the dialog, which keeps its own push's payload when a newer
            // push replaces it.
            NotiVtc.jsonData = jsonData;
            String message = jsonData.optString("message");
            String title = jsonData.optString("title");
            String urlBigPicture = jsonData.optString("url");
            String titleBigPicture = jsonData.optString("titleBigPicture");
            String accountName = jsonData.optString("accountName");
            String accountId = jsonData.optString("accountId");
            String time = jsonData.optString("time");
            String noticeId = jsonData.optString("noticeId");
            String clientId = jsonData.optString("clientId");
            // Config null or "all" shows a dialog when the app is in front and a notification
            // otherwise. "one" always shows a notification. "none", or any other value, shows
            // nothing and sends no report.
            if (Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION) == null
                    || Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION).equals("all")) {
                if (isAppRunning) {
                    // The dialog is only queued for the main thread, so it appears after this
                    // method returns.
                    showDialogNoti(title, message, urlBigPicture, titleBigPicture);
                    // This report goes through mContext and only when it is set, the same
                    // condition under which the dialog can show.
                    if (mContext != null)
                        initConfirmReceived(mContext, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time, noticeId);
                } else {
                    initNormalNoti(context, title, message, urlBigPicture, titleBigPicture, clientId, accountId, accountName, time, noticeId);
                    // Sent right after posting, before the user has seen the notification, with
                    // type NOTI_RECEIVED.
                    initConfirmReceived(context, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time, noticeId);
                }
            } else if (Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION).equals("one")) {
                initNormalNoti(context, title, message, urlBigPicture, titleBigPicture, clientId, accountId, accountName, time, noticeId);
                initConfirmReceived(context, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time, noticeId);
            } else if (Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION).equals("none"))
                return;
        }
    }

    /**
     * Blocks while downloading the picture, so it must run off the main thread. The notification
     * id is random, so pushes do not replace one another unless ids repeat.
     */
    private static void initNormalNoti(Context context, String title, String message, String url, String titleBigPicture, String clientId, String accountId, String accountName, String time, String noticeId) {
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(
                Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is released on the
        // next line, so nothing keeps the screen on afterward.
        wakeLock.acquire();
        wakeLock.release();
        NotificationCompat.Builder builder = null;
        try {
            // The launcher icon may be any drawable (an adaptive icon on Android 8 and later), so it
            // is drawn into the bitmap.
            Drawable appIcon = context.getPackageManager().getApplicationIcon(context.getPackageName());
            Bitmap appIconBitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            appIcon.setBounds(0, 0, appIconBitmap.getWidth(), appIconBitmap.getHeight());
            appIcon.draw(new Canvas(appIconBitmap));
            // The small icon takes a resource id, unlike the large icon, which takes the bitmap
            // drawn above.
            int icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
            // Android 8 and later drop a notification whose channel does not exist.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
            }
            // The application context keeps the builder from holding the service or activity that
            // was passed in.
            builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setSmallIcon(icon)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(appIconBitmap)
                    .setContentText(message);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // optString returns "" for a missing url, so a push without one gets the expandable text
        // style carrying the full message.
        if (url.equals("")) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            bigTextStyle.setBigContentTitle(title);
            builder.setStyle(bigTextStyle);
        } else {
            // A failed download yields null, which is passed to bigPicture as is; the expanded
            // view is titled with titleBigPicture rather than title.
            Bitmap bitmap = getBitmapFromURL(url);
            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
            bigPicture.setBigContentTitle(titleBigPicture);
            bigPicture.bigPicture(bitmap);
            builder.setStyle(bigPicture);
        }
        // Priority applies before Android 8; later versions take importance from the channel,
        // which is created here as high.
        builder.setPriority(Notification.PRIORITY_MAX);
        // A tap opens the app's launcher activity, and these extras carry the push identifiers for
        // that activity to read.
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        i.putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_ID, accountId);
        i.putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME, accountName);
        i.putExtra(VTCString.NOTI_INTENT_KEY_TIME, time);
        i.putExtra(VTCString.NOTI_INTENT_KEY_ID, noticeId);
        i.putExtra(VTCString.NOTI_INTENT_KEY_CLIENT_ID, clientId);
        final TaskStackBuilder stackBuilder = TaskStackBuilder
                .create(context.getApplicationContext());
        // One value from 0 to 999 serves as both the PendingIntent request code and the
        // notification id, so each notification keeps its own intent extras.
        int id = new Random().nextInt(1000);
        stackBuilder.addNextIntentWithParentStack(i);
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with the same
        // request code.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From API 31 a PendingIntent must declare mutability, so both are immutable; the one set
        // there is built with the same id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, i, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        } else {
            builder.setContentIntent(resultPendingIntent);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the id of a notification already shown replaces that notification.
        mNotificationManager.notify(id, builder.build());
    }

    /**
     * Duplicate of the listener helper: blocking, returns null on IO errors, and disconnects
     * either way.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Posted to the main thread because callers run on background service threads. mContext is
     * read when the Runnable runs.
     */
    private static void showDialogNoti(String title, String msg, String urlBigPicture, String titleBigPicture) {
        // This dialog's push, kept for its OK button even when a newer push replaces the field.
        final JSONObject jsonData = NotiVtc.jsonData;
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // mContext is read here on the main thread, so a startInit call made after
                        // the push but before this runs is still used.
                        if (mContext != null) {
                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.sdk_dl_notification02);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                            // A null transformation shows the button label as written, without the
                            // theme's all-caps styling.
                            btnOK.setTransformationMethod(null);
                            TextView tv_Title = (TextView) dialog.findViewById(R.id.tv_Title);
                            TextView tv_Msg = (TextView) dialog.findViewById(R.id.tv_Msg);
                            final ImageView imgBigPicture = (ImageView) dialog.findViewById(R.id.img_BigPicture);
                            tv_Title.setText(title);
                            tv_Msg.setText(msg);
                            btnOK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Reads the payload of the push this dialog shows.
                                    if (jsonData != null) {
                                        String accountName = jsonData.optString("accountName");
                                        String accountId = jsonData.optString("accountId");
                                        String time = jsonData.optString("time");
                                        String noticeId = jsonData.optString("noticeId");
                                        String clientId = jsonData.optString("clientId");
                                        // Reported as NOTI_CLICKED, separate from the
                                        // NOTI_RECEIVED report sent when the dialog was requested.
                                        initConfirmReceived(mContext, VTCString.NOTI_CLICKED, clientId, accountId, accountName, time, noticeId);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            // Without a URL the image view keeps its layout default.
                            if (urlBigPicture != null && !urlBigPicture.equals("")) {
                                Glide.with(mContext).load(urlBigPicture)
                                        .asBitmap()
                                        .centerCrop()
                                        .error(null)
                                        .into(new BitmapImageViewTarget(imgBigPicture) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // No corner radius is set, so the corners stay square.
                                                RoundedBitmapDrawable roundedBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                                imgBigPicture.setImageDrawable(roundedBitmapDrawable);
                                            }
                                        });
                            }
                            // A system window type lets the dialog appear over other windows; it
                            // needs the overlay permission (else show() fails inside the catch), and
                            // from Android 8 only the application overlay type is allowed.
                            dialog.getWindow().setType(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                    : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                            // With cancelling off, back and outside taps do not close the dialog;
                            // only OK does, and OK also sends the click report.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void runOnUiThread(Runnable runnable) {
        // Makes a new Handler on the main looper for each call; the runnable is queued and runs
        // later on the main thread, never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Builds the report from the push identifiers plus device and SDK fields, then sends it
     * through VtcConnection. The type argument separates a received report from a click report.
     */
    public static void initConfirmReceived(Context context, String type, String clientId, String accountId, String accountName, String time, String noticeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientId", clientId);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("deviceType", VTCString.DEVICE_TYPE);
            // The device token is read from stored preferences, not from the push.
            jsonObject.put("deviceToken", Common.getPreferenceUtil(context).getValueString("DeviceToken"));
            jsonObject.put("adsId", VTCString.AdsID);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("accountId", accountId);
            jsonObject.put("accountName", accountName);
            jsonObject.put("time", time);
            jsonObject.put("noticeId", noticeId);
            jsonObject.put("type", type);
            Common.showLog("initConfirmReceived: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks are empty, so the outcome of the request is not used.
        VtcConnection connection = new VtcConnection(context, new RequestListener() {
            @Override
            public void onPostExecuteError(TypeActionConnection typeActionConnection, String errorCode, String message, String requestUrl, String requestData) {

            }

            @Override
            public void onPostExecuteSuccess(TypeActionConnection typeActionConnection, String info, String reply) {

            }
        });
        // Util.LIB_STATUS chooses between the sandbox endpoint, over plain HTTP, and the
        // production endpoint, over HTTPS; both use the same path.
        if (Util.LIB_STATUS == SDKManager.ENVIRONMENT_SANDBOX) {
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFFIRM_RECEIVED_NOTI,
                    jsonObject, "http://203.0.113.10:8182/pushnoti/push-notice/comfirm-notice-reveive", true, false);
        } else {
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFFIRM_RECEIVED_NOTI,
                    jsonObject, "https://push-api.example/pushnoti/push-notice/comfirm-notice-reveive", true, false);
        }
    }

    public static class Builder {

        /**
         * Private, so startInit is the only way in; the class has no members and exists only to
         * set mContext.
         */
        private Builder(Context context) {
            mContext = context;
        }
    }
}
