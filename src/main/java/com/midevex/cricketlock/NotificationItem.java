/*
 * Plain mutable holder for one lock-screen card: the notification's title, text, icon, app label,
 * package, tag, key and id. Fields are package-private and stay null or 0 until set.
 * LockScreenFragment fills them, NotificationAdapter displays title, text, app name and icon, and
 * swipe-to-dismiss combines key with text.
 */
package com.midevex.cricketlock;

import android.graphics.Bitmap;

public class NotificationItem {
    String appName;
    String packageName;
    Bitmap icon;
    String text;
    String tag;
    String key;
    int id;
    String title;

    public String getText() {
        return text;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
