/*
 * Turns a JSON message from the feed page into a lock-screen change, with handle() choosing what
 * to do by its action. A button layout is stored at once. A background starts an asynchronous
 * download, and only its completion on the main thread updates the preferences. Either path ends
 * with a local broadcast so that open screens refresh.
 */
package com.midevex.cricketlock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.midevex.cricketlock.preferences.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Carries out what the feed page sends through JsBridge.sendJsonToNative:
 * {"action":"background","url":"...","name":"..."} or {"action":"button_layout","layout":"..."}.
 */
public class NativeActionHandler {
    private WeakReference<Context> contextRef;
    private String jsonString;

    NativeActionHandler(WeakReference<Context> contextRef, String jsonString) {
        this.contextRef = contextRef;
        this.jsonString = jsonString;
    }

    public void handle() {
        try {
            // Malformed text or a missing key throws here or in a getString call; the exception is
            // only logged, and nothing is stored or broadcast.
            JSONObject json = new JSONObject(jsonString);
            String action = json.getString("action");
            if (action.equals("background")) {
                changeBackground(json.getString("url"), json.getString("name"));
            } else if (action.equals("button_layout")) {
                // Saved before the broadcast so that receivers read the new layout.
                PreferenceStore.getInstance().setButtonLayout(json.getString("layout"));
                sendLocalBroadcast("button_layout_changed");
            } else {
                Log.d("NativeActionHandler", "unknown action: " + action);
            }
        } catch (JSONException e) {
            Log.d("NativeActionHandler", e.toString());
        }
    }

    /**
     * Downloads the picture; only a completed download (null result) points the preferences at it.
     */
    private void changeBackground(final String url, final String name) {
        new ImageDownloader(contextRef, name) {
            @Override
            protected void onPostExecute(String error) {
                // A failed download, such as a 404 answer, leaves the background preferences as
                // they were.
                if (error != null) {
                    Log.d("NativeActionHandler", error);
                    return;
                }
                PreferenceStore store = PreferenceStore.getInstance();
                store.setBackgroundAngular(true);
                store.setBackgroundImageName(name);
                // The preferences point at the saved local file, while the remote URL is kept so
                // the page can read it back.
                store.setBackgroundUrl(getFilePath(name));
                store.setBackgroundAngularUrl(url);
                sendLocalBroadcast("background_changed");
            }
        }.execute(url);
    }

    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(new Intent(action));
    }
}
