// Stand-in for the NetEase crash handler's JavaCrashCallBack (not served): tells the integrating code of a crash
// or ANR.
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable throwable);
}
