/*
 * On each broadcast, tells the listener whether a connected network exists, asking the
 * connectivity service again rather than reading the intent.
 */
package com.midevex.cricketlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener on each connectivity change whether a network is up.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkStateListener {
        void onNetworkChanged(boolean isInternetOn);
    }

    /**
     * Must be set before the first broadcast arrives, since onReceive calls it without a check.
     */
    private NetworkStateListener listener;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkChanged(NetworkUtils.isNetworkAvailable(context));
    }
}
