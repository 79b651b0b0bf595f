package com.midevex.cricketlock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.midevex.cricketlock.analytics.AnalyticsLogger;
import com.midevex.cricketlock.preferences.PreferenceStore;

import java.lang.ref.WeakReference;

public class JsBridge {

    WeakReference<Context> contextRef;
    WebView webView;

    JsBridge(WeakReference<Context> context, WebView webview) {
        this.contextRef = context;
        this.webView = webview;

    }

    private String buildSearchUrl(String keyword) {
        String searchUrl = PreferenceStore.getInstance().getSearchUrlFull();
        searchUrl = searchUrl + "&q=" + android.net.Uri.encode(keyword);
        return searchUrl;
    }

    @android.webkit.JavascriptInterface
    public void endOfScrollAnalytics() {
        AnalyticsLogger.getInstance().logEvent("end_of_scroll", "done", contextRef.get());

    }


    @android.webkit.JavascriptInterface
    public void getCurrentButtonLayuot(String layout) {
        PreferenceStore.getInstance().setButtonLayout(layout);

    }

    @android.webkit.JavascriptInterface
    public void reportToFireBase(String eventName, String paramValue) {
        AnalyticsLogger.getInstance().logEvent(eventName, paramValue, contextRef.get());
    }

    @android.webkit.JavascriptInterface
    public String getBackgroundImageUrl() {
        Log.d("backgroundurl", PreferenceStore.getInstance().getBackgroundAngularUrl());
        return PreferenceStore.getInstance().getBackgroundAngularUrl();

    }


    @android.webkit.JavascriptInterface
    public void loadSearch(String searchKeyword) {
        final String url = buildSearchUrl(searchKeyword);
        AnalyticsLogger.getInstance().logEvent("srch_flow", "done", contextRef.get());
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);

            }
        });
    }

    @android.webkit.JavascriptInterface
    public void loadUrlToWebview(String url, String param) {
        if (param.equals("0")) {
            PreferenceStore.getInstance().setEnablePaging(true);

        } else {
            PreferenceStore.getInstance().setEnablePaging(false);

        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);

            }
        });

    }

    @android.webkit.JavascriptInterface
    public void closeApp() {
        ((Activity) contextRef.get()).finish();
    }

    @android.webkit.JavascriptInterface
    public void sendJsonToNative(String jsonString) {
        NativeActionHandler nativeActionHandler = new NativeActionHandler(contextRef, jsonString);
        nativeActionHandler.handle();

    }
}
