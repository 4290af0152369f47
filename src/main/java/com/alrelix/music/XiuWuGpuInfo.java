/*
 * Probes the GPU's OpenGL extension list by briefly adding a 1x1 GLSurfaceView to the given root
 * view. When the GL thread creates the surface, the renderer reads GL_EXTENSIONS and sends a
 * non-empty result to Unity's CommonScript/PlatformMgr object through GetGPUInfo, then sets a
 * shared flag. A separate thread polls that flag every 10 ms and then posts message 0 to a
 * Handler, which removes the view again.
 */
package com.alrelix.music;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class XiuWuGpuInfo {
    /**
     * Written on the GL thread and read on the polling thread, so it is volatile to make the write
     * visible.
     */
    private static volatile boolean gpuInfoSent = false;
    public static String GL_EXTENSIONS = "";

    public static void makeView(Context context,ViewGroup rootView){
        final GLSurfaceView surface =  new GLSurfaceView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1,1);
        surface.setLayoutParams(layoutParams);
        GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                System.out.println("android logcat XiuWuNativeActivity onSurfaceCreated");
                String  extensions = gl.glGetString(GL10.GL_EXTENSIONS);
                System.out.println("android logcat XiuWuNativeActivity ex="+extensions);
                // Only a non-empty string sets the flag, so the poller and the view keep waiting
                // until one arrives.
                if(extensions != null &&  !extensions.equals("")){
                    gpuInfoSent = true;
                    UnityPlayer.UnitySendMessage("CommonScript/PlatformMgr", "GetGPUInfo", extensions);
                }
            }
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                System.out.println("android logcat XiuWuNativeActivity onSurfaceChanged");
            }
            @Override
            public void onDrawFrame(GL10 gl) {
                System.out.println("android logcat XiuWuNativeActivity onDrawFrame");
            }
        };
        surface.setRenderer(renderer);
        rootView.addView(surface);
        // The no-argument Handler binds to the calling thread's Looper, so makeView must run on a
        // Looper thread such as the UI thread, which is also where the view gets removed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 0) {
                    rootView.removeView(surface);
                    System.out.println("android logcat XiuWuNativeActivity handleMessage");
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                System.out.println("android logcat XiuWuNativeActivity ");
                while (!gpuInfoSent) {
                    try {
                        sleep(10); //10毫秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                handler.sendEmptyMessage(0);   //发送
            }
        }.start();
    }
}
