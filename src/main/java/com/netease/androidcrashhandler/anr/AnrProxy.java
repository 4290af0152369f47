/*
 * Watches the main thread for hangs and, when one is seen, writes the hang's stack trace to a file
 * in the upload directory and passes the error to the registered JavaCrashCallBack. getInstance
 * hands out one lazily built instance, and setJavaCrashCallBack should be called before start so
 * the listener has a target when an ANR arrives.
 */
package com.netease.androidcrashhandler.anr;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class AnrProxy {
    private static final String TAG = "AnrProxy";

    private static AnrProxy sAnrProxy;

    public static AnrProxy getInstance() {
        if (sAnrProxy == null) {
            sAnrProxy = new AnrProxy();
        }
        return sAnrProxy;
    }


    private AnrProxy() {

    }

    public void start() {
        LogUtils.i("trace", TAG + " [start] " + "start");
        // The watchdog thread flags an ANR when the main thread fails to respond within 5000 ms.
        ANRWatchDog watchDog = new ANRWatchDog(5000);

        watchDog.setANRListener(new ANRWatchDog.ANRListener(){
            @Override
            public void onAppNotResponding(ANRError error) {
                LogUtils.i("trace", TAG + " [start] 发生了anr");

                try {
                    // The upload path is read when the ANR happens, not at start, so it reflects
                    // whatever InitProxy holds at that moment.
                    String filePath = InitProxy.getInstance().sUploadFilePath;
                    File file = new File(filePath, "crashhunter.anr");

                    // Each ANR overwrites crashhunter.anr, so only the latest trace survives; closing
                    // the print stream closes the file too.
                    FileOutputStream fos = new FileOutputStream(file);
                    PrintStream ps = new PrintStream(fos);

                    error.printStackTrace(ps);
                    ps.close();
                    LogUtils.i("trace", TAG + " [start] " + "anr日志写入到 crashhunter.anr");
                    LogUtils.i("trace", TAG + " [start] anr事件回调给接入方");
                    mJavaCrashCallBack.crashCallBack(error);
                } catch (FileNotFoundException e) {
                    LogUtils.i("trace", TAG + " [start] " + "FileNotFoundException=" + e.toString());
                    e.printStackTrace();
                }


            }
        });

        watchDog.start();
    }

    private JavaCrashCallBack mJavaCrashCallBack = null;

    public JavaCrashCallBack getJavaCrashCallBack() {
        return mJavaCrashCallBack;
    }

    public void setJavaCrashCallBack(
            final JavaCrashCallBack javaCrashCallBack) {
        this.mJavaCrashCallBack = javaCrashCallBack;
    }

}
