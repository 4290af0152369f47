/*
 * Exposes device, clipboard, permission and event-reporting helpers to Unity through a lazily
 * created singleton. Most calls resolve the current Unity activity and pass it to platform or
 * games-kit utility calls. Some get that activity cached through getActivity; the permission
 * methods read UnityPlayer.currentActivity directly. Permission methods map six string keys to
 * runtime permissions and request codes. Requests are posted to the UI thread, and their results
 * come back to the activity rather than to this class. Notch queries depend on a XiuWuActivity
 * supplied beforehand through SetXiuwuActivity.
 */
package com.alrelix.music;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.renren.gameskit.renren.RenRenGamesKitHttpService;
import com.renren.gameskit.renren.RenRenGamesKitUtil;
import com.unity3d.player.UnityPlayer;

/**
 * @ClassName GameReport
 */
public class GameReport{

    /**
     * Cached activity: getActivity copies UnityPlayer.currentActivity only while this is null,
     * retrying on each call until a non-null value is read. After that, later activity changes are
     * not seen by methods using the cache.
     */
    private static Activity _activity;
    private static Activity getActivity(){

        if(_activity == null)
            _activity = UnityPlayer.currentActivity;

        return _activity;
    }
    private static String log = "android logcat GameReport ";

    /**
     * Shared by both clipboard methods. getClipBoardContent fetches it again on each call, while
     * copyTextToClipboard fetches it only when it is still null.
     */
    public static ClipboardManager clipboard;
    /**
     * Capture settings for the probe recording in isHasPermission. bufferSizeInBytes is
     * overwritten there with the platform minimum for these settings.
     */
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;
    public static int audioSource = AudioSource.MIC;
    private static GameReport instance;
    private XiuWuActivity xiuwuActivity = null;
    /**
     * Creates the single instance on first call and returns that same instance afterwards.
     */
    public static GameReport getInstance(){

        if(instance == null)
            instance = new GameReport();

        return instance;
    }

    /**
     * Until this is called, getisAutoAlign returns false and getNotchHeight returns 0.
     */
    public void SetXiuwuActivity(XiuWuActivity xiuWuActivity)
    {
        xiuwuActivity = xiuWuActivity;
    }

    /**
     * Both report methods pass their strings through unchanged to the shared HTTP service obtained
     * for the cached activity.
     */
    public void reportActivateEvent(String channelId,String game,String platform,String appVersion,String isNewInstallation){

        RenRenGamesKitHttpService.getSharedInstance(getActivity()).reportActivateEvent(channelId,game,platform,appVersion,isNewInstallation);
    }
    public void reportLoginEvent(String channelId,String game,String loginType,String passportID){

        RenRenGamesKitHttpService.getSharedInstance(getActivity()).reportLoginEvent(channelId,game,loginType,passportID);
    }
    public String getAppID() {
        return RenRenGamesKitUtil.getAppID(getActivity());
    }
    public String getAppVersion(){
        return RenRenGamesKitUtil.getAppVersion(getActivity());
    }
    /**
     * Any exception from the notch check is logged and treated as no notch.
     */
    public boolean getisAutoAlign() {
        boolean hasNotch = false;
         try {
             if(xiuwuActivity != null)
             {
                 hasNotch = xiuwuActivity.hasNotchScreen();
             }
            Log.e("Test","isLiHaiPing is："+hasNotch);
         } catch (Exception e) {
             hasNotch = false;
             Log.e("Teste","getisAutoAlign() Exception:  "+ e);
         }
        return hasNotch;
    }

    public int getNotchHeight()
    {
        int result = 0;
        // Same pattern as getisAutoAlign: 0 when no activity has been set or the lookup throws.
        try
        {
            if(xiuwuActivity != null)
            {
                result = xiuwuActivity.getNotchHeight();
            }
        }
        catch (Exception e)
        {
            result = 0;
            Log.e("Teste","getNotchHeight() Exception :  "+ e);
        }
        return  result;
    }

    public String getDeviceBrand(){
        String deviceBrand = android.os.Build.BRAND;
        // A null or empty value is replaced by the literal text "null", so callers always get a
        // non-null string.
        if (deviceBrand == null || deviceBrand.length() <= 0){
            deviceBrand = "null";
        }
        System.out.println(log + "getDeviceModel " + deviceBrand);
        return deviceBrand;
    }

    public String getDeviceModel(){
        String deviceModel = android.os.Build.MODEL;
        if (deviceModel == null || deviceModel.length() <= 0){
            deviceModel = "null";
        }
        System.out.println(log + "getDeviceModel " + deviceModel);
        return deviceModel;
    }

    public String getDeviceVersion(){
        String deviceVersion = android.os.Build.VERSION.RELEASE;
        if (deviceVersion == null || deviceVersion.length() <= 0){
            deviceVersion = "null";
        }
        System.out.println(log + "getDeviceVersion " + deviceVersion);
        return deviceVersion;
    }

    // UUID
    public String getUUID2()
    {
        return RenRenGamesKitUtil.getUUID2(getActivity());
    }
    // 设备型号
    public String getDeviceType() {
        // Reads the same Build.MODEL value as getDeviceModel, with the same fallback.
        String deviceType = android.os.Build.MODEL;
        if (deviceType == null || deviceType.length() <= 0){
            deviceType = "null";
        }
        System.out.println(log + "getDeviceType " + deviceType);
        return deviceType;
    }

    public String getDetailDeviceType(){

        return RenRenGamesKitUtil.getDetailDeviceType();
    }

    public String getRRFastLoginID()
    {
        return RenRenGamesKitUtil.getRRFastLoginID(getActivity());
    }
    public String getF()
    {
        return RenRenGamesKitUtil.getF(getActivity());
    }

    public String getClipBoardContent(){
        System.out.println(log+"getClipBoardContent :Star");
        // A thread without a Looper gets one prepared before the clipboard service is looked up.
        // The UI thread already has one, so this step is skipped there.
        if(Looper.myLooper() == null) { Looper.prepare(); }
        System.out.println(log+"getClipBoardContent :Star1");
        clipboard = (ClipboardManager)this.getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        System.out.println(log+"getClipBoardContent :Star2");
        // Returns null in three cases: no clipboard service, no primary clip, or a clip not
        // described as plain text.
        if (clipboard == null) {
            System.out.println(log+"getClipBoardContent :Null");
            return null;
        }
        if(!clipboard.hasPrimaryClip()){
            System.out.println(log+"getClipBoardContent ->hasPrimaryClip :Null");
            System.out.println(log+"getClipBoardContent :Null");
            return null;
        }
        if(!clipboard.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN)){
            System.out.println(log+"getClipBoardContent ->hasMimeType :Null");
            System.out.println(log+"getClipBoardContent ->hasMimeType :Null"+ clipboard.getPrimaryClipDescription().toString());
            System.out.println(log+"getClipBoardContent :Null");
            return null;
        }
        System.out.println(log+"getClipBoardContent :Star3");
        ClipData clip = clipboard.getPrimaryClip();
        System.out.println(log+"getClipBoardContent :Star4");
        // Only the first item of the clip is read, and its text is converted to a String.
        Item item = clip.getItemAt(0);
        System.out.println(log+"getClipBoardContent " + item.getText().toString());
        return item.getText().toString();
    }
    public void copyTextToClipboard(String text){
        Log.e("unity", "copyTextToClipboard 0" + text);
        if(Looper.myLooper() == null) { Looper.prepare(); }
        // Reuses a manager fetched by an earlier call of either clipboard method. The clip is
        // stored as plain text under the fixed label "text".
        if(clipboard == null){
            clipboard = (ClipboardManager)this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            Log.e("unity", "copyTextToClipboard 1" + text);
        }
        if(clipboard != null){
            ClipData textCd = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(textCd);
            Log.e("unity", "copyTextToClipboard setPrimaryClip" + text);
        }
    }
    /**
     * 获取 cpu 信息
     * @return cpu 信息，如果获取cpu的操作出现异常则返回空字符串
     */
    private String getCpu() {
        String cpu = "";
        try {

            cpu = Build.HARDWARE;

        } catch (Exception e) {
            System.out.println(log + "getCpu: " + e);
        }
        return cpu;
    }

    // 麦克风
    private static final String PERMISSION_MICROPHONE = "Microphone";
    /**
     * Each string key is paired with a request code from 90 to 95. The code comes back with the
     * permission result in the activity's result callback, so the result can be matched to its
     * request.
     */
    private static final int REQUEST_CODE_MICROPHONE = 90;
    // 通讯录
    private static final String PERMISSION_CONTACT = "Contact";
    private static final int REQUEST_CODE_CONTACT = 91;
    // 摄像头
    private static final String PERMISSION_WEBCAM = "Webcam";
    private static final int REQUEST_CODE_WEBCAM = 92;
    // 定位
    private static final String PERMISSION_LOCATION = "Location";
    private static final int REQUEST_CODE_LOCATION = 93;
    //读写权限
    private static final String PERMISSION_WRITE = "Write";
    private static final int REQUEST_CODE_WRITE = 94;
    //访问电话状态权限
    private static final String PERMISSION_READ_PHONE_STATE = "ReadState";
    private static final int REQUEST_CODE_READSTATE = 95;

    /// <summary>
    /// 是否有权限
    /// </summary>
    /// <param name="permission">权限标识</param>
    public boolean hasUserAuthorization(String permission)
    {
        // The key is compared with equals called on the argument, so a null key throws. An
        // unrecognised key returns false.
        Log.i("Permission", "Check permission " + permission);

        if (permission.equals(PERMISSION_MICROPHONE))
        {
            // From Android M the runtime permission is checked directly. On older versions the
            // microphone is probed with a short recording instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            }
            else
            {
                return isHasPermission();
            }
        }
        else if (permission.equals(PERMISSION_CONTACT))
        {
            return PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.GET_ACCOUNTS)
                    == PermissionChecker.PERMISSION_GRANTED;
        }
        else if (permission.equals(PERMISSION_WEBCAM))
        {
            return PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.CAMERA)
                    == PermissionChecker.PERMISSION_GRANTED;
        }
        else if (permission.equals(PERMISSION_LOCATION))
        {
            // Location counts as granted only when both the fine and the coarse permissions are
            // granted.
            return (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PermissionChecker.PERMISSION_GRANTED) && (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PermissionChecker.PERMISSION_GRANTED);
        }
        else if (permission.equals(PERMISSION_WRITE))
        {
            // From Tiramisu either the media-images or the external-write permission is enough.
            // Earlier versions need the external-write permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                return (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_MEDIA_IMAGES)
                        == PermissionChecker.PERMISSION_GRANTED) || (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PermissionChecker.PERMISSION_GRANTED) ;
            }
            return PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PermissionChecker.PERMISSION_GRANTED ;
        }
        else if (permission.equals(PERMISSION_READ_PHONE_STATE))
        {
            return PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity,
                    Manifest.permission.READ_PHONE_STATE) ==
                    PermissionChecker.PERMISSION_GRANTED ;
        }
        return false;
    }


    /// <summary>
    /// 请求权限
    /// </summary>
    /// <param name="permission">权限标识</param>
    public boolean requestUserAuthorization(final String permission)
    {
        Log.i("Permission", "Request permission " + permission);
        // Returns true as soon as the request is posted to the UI thread, not when the user
        // answers. It also returns true for an unknown key, where the posted task does nothing.
        // Below M nothing is requested and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (permission.equals(PERMISSION_MICROPHONE))
                    {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {
                                Manifest.permission.RECORD_AUDIO }, REQUEST_CODE_MICROPHONE);
                    }
                    else if (permission.equals(PERMISSION_CONTACT))
                    {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {
                                Manifest.permission.GET_ACCOUNTS }, REQUEST_CODE_CONTACT);
                    }
                    else if (permission.equals(PERMISSION_WEBCAM))
                    {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {
                                Manifest.permission.CAMERA }, REQUEST_CODE_WEBCAM);
                    }
                    else if (permission.equals(PERMISSION_LOCATION))
                    {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
                    }
                    else if (permission.equals(PERMISSION_WRITE))
                    {
                        // From Tiramisu the media-images permission is requested together with
                        // both external-storage permissions, all under one request code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {
                                    Manifest.permission.READ_MEDIA_IMAGES ,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE);
                              else
                                  ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {
                                          Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE);
                    }
                    else if (permission.equals(PERMISSION_READ_PHONE_STATE))
                    {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {
                                Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READSTATE);
                    }
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Detects microphone access by opening a recorder and checking whether it actually enters the
     * recording state. A failed start is caught and counted as no permission.
     */
    public static boolean isHasPermission(){

        boolean isHasPermission = false;
        bufferSizeInBytes = 0;
        // With the defaults, this asks the platform for the smallest buffer for 44100 Hz stereo
        // 16-bit audio and uses exactly that size.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            isHasPermission = true;
        }
        else {
            // 未在录音时不调用 stop，直接释放
            isHasPermission = false;
            audioRecord.release();
            return isHasPermission;
        }
        // Stop is reached only after a successful start. The recorder is released on both paths,
        // so the microphone is not left held.
        audioRecord.stop();
        audioRecord.release();
        return isHasPermission;
    }

    /// <summary>
    /// 是否需要展示一次权限申请
    /// </summary>
    /// <param name="permission">权限标识</param>
    /// <returns></returns>
    public boolean shouldShowRequestPermissionRationale(String permission)
    {
        Log.i("Permission", "shouldShowRequestPermissionRationale " + permission);

        boolean result = false;
        // Location checks only the fine permission here, unlike hasUserAuthorization, which needs
        // both. Unknown keys give false.
        if (permission.equals(PERMISSION_MICROPHONE))
        {
            result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO);
        }
        else if (permission.equals(PERMISSION_CONTACT))
        {
            result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.GET_ACCOUNTS);
        }
        else if (permission.equals(PERMISSION_WEBCAM))
        {
            result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.CAMERA);
        }
        else if (permission.equals(PERMISSION_LOCATION))
        {
            result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else if (permission.equals(PERMISSION_WRITE))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.READ_MEDIA_IMAGES);
            else
                result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else if (permission.equals(PERMISSION_READ_PHONE_STATE))
        {
            result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE);
        }
        Log.i("Permission", "Check permission result = " + result);
        return result;
    }

    public void javaCrash(){
        String str = null;
        // The string is null, so the contains call throws NullPointerException and the method
        // never returns normally.
        if (str.contains("a")) {
        }
    }

    public void javaCrashTest(){
        Object[] nested = null;
        while (true){
            // Each pass wraps the previous array in a new one-element array. The loop has no exit,
            // so the chain keeps growing until memory runs out.
            nested = new Object[]{nested};
        }
    }
}
