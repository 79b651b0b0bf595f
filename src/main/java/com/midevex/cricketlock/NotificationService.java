package com.midevex.cricketlock;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Listens to the notification bar and keeps its active notifications in a cache that the lock
 * page reads after each local broadcast "notification_changed".
 */
public class NotificationService extends NotificationListenerService {
    /**
     * Null until the listener has connected.
     */
    private static StatusBarNotification[] cachedNotifications;

    private final IBinder localBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }

    public static StatusBarNotification[] getCachedNotifications() {
        return cachedNotifications;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with the listener action; the app's own bind gets the local binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return localBinder;
    }

    @Override
    public void onListenerConnected() {
        updateCache();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        updateCache();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateCache();
    }

    private void updateCache() {
        cachedNotifications = getActiveNotifications();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification_changed"));
    }

    /**
     * Cancels the active notifications whose key is the item's key.
     */
    public void cancelMatchingNotifications(NotificationItem item) {
        StatusBarNotification[] active = getActiveNotifications();
        if (active == null) {
            return;
        }
        for (StatusBarNotification sbn : active) {
            if (sbn.getKey().equals(item.getKey())) {
                cancelNotification(sbn.getKey());
            }
        }
    }
}
