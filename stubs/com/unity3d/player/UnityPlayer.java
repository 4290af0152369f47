// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer from the engine's classes.jar), which is
// a host program and is not rebuilt here. It is a plain FrameLayout with the members this project calls; messages
// sent to the game's scripts are printed and kept in order so that the start's runner and the tests can read them.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each message as "gameObject|method|text", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Unlike Unity, which delivers the message to the named object's script method, this stub only
     * records and prints it.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "|" + method + "|" + text;
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("UnitySendMessage " + message);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor8888) {
    }

    public View getView() {
        return this;
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
