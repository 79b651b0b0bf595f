/*
 * Sends named events to Firebase Analytics through one eagerly created singleton: logEvent
 * forwards to sendEvent, which wraps the value in a Bundle under "event_name" and logs it under
 * the event name.
 */
package com.midevex.cricketlock.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    private static AnalyticsLogger instance = new AnalyticsLogger();

    private FirebaseAnalytics firebaseAnalytics;

    private AnalyticsLogger() {
    }

    public static AnalyticsLogger getInstance() {
        return instance;
    }

    private void sendEvent(String event, String value, Context context) {
        try {
            // Fetched once from the first caller's context and reused, so contexts passed on later
            // calls are ignored.
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }

            Bundle bundle = new Bundle();
            bundle.putString("event_name", value);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            Log.e("sendEventToFirebase", e.toString());
        }
    }

    public void logEvent(String event, String value, Context context) {
        sendEvent(event, value, context);
    }
}
