package com.midevex.cricketlock;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.midevex.cricketlock.preferences.PreferenceStore;

import java.util.UUID;

/**
 * The application from the manifest. It must be reachable through getInstance() before anything
 * touches PreferenceStore.
 */
public class LockApplication extends Application {
    private static LockApplication instance;

    public static LockApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // First start: no unique id stored yet.
        PreferenceStore store = PreferenceStore.getInstance();
        if (store.getUniqueId().isEmpty()) {
            String uniqueId = UUID.randomUUID().toString();
            store.setUniqueId(uniqueId);
            store.setSearchUrlFull(store.getSearchUrlBasic() + "emid=" + uniqueId);
            store.setHpUrlFull("https://cnt.feedhost.example");
        }

        // The lock screen comes up whenever the screen turns off, while the lock is enabled.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PreferenceStore.getInstance().isEnableLock()) {
                    context.startActivity(new Intent(context, ScreenSlidePagerActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
