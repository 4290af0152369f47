// Stand-in for the NetEase crash handler's InitProxy (com.netease.androidcrashhandler, not served by any registry).
// It holds the folder into which crash and ANR files are written; the integrating code sets sUploadFilePath.
package com.netease.androidcrashhandler.init;

public class InitProxy {
    private static final InitProxy sInitProxy = new InitProxy();

    /** The folder for crash files. */
    public static String sUploadFilePath;

    public static InitProxy getInstance() {
        return sInitProxy;
    }
}
