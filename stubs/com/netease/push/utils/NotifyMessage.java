// Stand-in for the NetEase push client's NotifyMessage: the title, text and icon of one push notification.
package com.netease.push.utils;

public class NotifyMessage {
    public final String title;
    public final String msg;
    public int icon;

    public NotifyMessage(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", icon=" + icon + "}";
    }
}
