package com.midevex.cricketlock;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.midevex.cricketlock.preferences.PreferenceStore;

public class ReportScheduler {

    private Context context;

    public ReportScheduler(Context context) {
        this.context = context;
    }

    public void sendIsAliveReport() {
        try {
            JSONObject res = new JSONObject();
            res.put("emid", PreferenceStore.getInstance().getUniqueId());
            res.put("is_alive", "true");
            res.put("app_id", PreferenceStore.getInstance().getAppId());
            res.put("more_info", "");
            String encrypted = XorCipher.xorEncrypt(res.toString(), "xor_key_placeholder");
            postReport(PreferenceStore.getInstance().getBasicReportUrl(), "mobile_is_alive", encrypted);
        } catch (Exception e) {
            Log.d("sendIsAliveReport", "Error in JSON");
        }

    }


    public void postReport(final String url, final String event_name, final String infoJson) {
        try {

            Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("onResponse", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("onErrorResponse", error.toString());
                    }
                }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("event_name", event_name);
                    params.put("infoJson", infoJson);
                    return params;
                }

            });
        } catch (Exception ex) {
            Log.d("errorsendingreport", "errorsendingreport");
        }
    }

    public boolean isDailyReportDue(final long currentTime) {
        // last alive time = 0 means we never sent report
        // last alive time difference in hours
        if (PreferenceStore.getInstance().getAlive() == 0 || ((currentTime - PreferenceStore.getInstance().getAlive()) / 1000 / 60 / 60) >= 24) {
            //reset our last alive
            PreferenceStore.getInstance().setAlive(currentTime);
            return true;
        }
        return false;
    }

    public boolean isRetryReportDue(final long currentTime) {

        // The first call only records the time; after that at most one retry a day,
        // until the counter has gone past 5
        if (PreferenceStore.getInstance().getAliveFirebase() == 0) {
            PreferenceStore.getInstance().setAliveFirebase(currentTime);
            return false;
        }
        if (((currentTime - PreferenceStore.getInstance().getAliveFirebase()) / 1000 / 60 / 60) < 24) {
            return false;
        }

        if (PreferenceStore.getInstance().getAliveFirebaseCounter() > 5) {
            return false;
        }


        PreferenceStore.getInstance().setAliveFirebase(currentTime);
        PreferenceStore.getInstance().setAliveFirebaseCounter(PreferenceStore.getInstance().getAliveFirebaseCounter() + 1);


        return true;

    }

}
