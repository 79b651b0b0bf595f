package com.midevex.cricketlock;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.midevex.cricketlock.preferences.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * A fragment that shows a single page in a WebView.
 */
public class WebPageFragment extends android.support.v4.app.Fragment implements NetworkChangeReceiver.NetworkStateListener {

    private WebView webView;
    private String pageUrl;
    private ProgressBar progressBar;
    private ViewGroup rootView = null;
    NetworkChangeReceiver networkReceiver;


    @Override
    public void onNetworkChanged(boolean isInternetOn) {
        if (isInternetOn) {
            rootView.findViewById(R.id.nointernet).setVisibility(View.GONE);
            webView.loadUrl(pageUrl);
        } else {
            rootView.findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
        }
    }


    public WebPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No URL set yet: nothing to show
        if (pageUrl == null)
            return null;
        // The view is built once and reused afterwards; the receiver that onDestroyView
        // unregistered is registered again
        if (rootView != null) {
                getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                return rootView;


        }
        rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);


        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        getActivity().registerReceiver(networkReceiver, intentFilter);
        networkReceiver.setListener(this);


        webView = (WebView) rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        webView.addJavascriptInterface(new JsBridge(new WeakReference<Context>(getContext()), webView), "Android");
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);

                super.onPageStarted(view, url, favicon);
                // The "view more" page is sent back to the feed start page
                if (url.contains("https://cnt.feedhost.example/#/feed-viewmore")) {
                    webView.loadUrl("https://cnt.feedhost.example");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("onReceivedError1", String.valueOf(errorCode));


            }



            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                Log.d("onReceivedError1", error.toString());

            }

        });
        WebSettings ws = webView.getSettings();
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setEnableSmoothTransition(true);
        ws.setSupportZoom(false);
        ws.setAppCacheEnabled(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());

        if (!NetworkUtils.isNetworkAvailable(webView.getContext())) {
            rootView.findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.nointernet).setVisibility(View.GONE);
        }

        webView.loadUrl(pageUrl);


        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (webView.canGoBack()) {
                        PreferenceStore.getInstance().setEnablePaging(true);


                        webView.goBack();

                        return true;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception x) {x.fillInStackTrace();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception x) {x.fillInStackTrace();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception x) {x.fillInStackTrace();

        }
    }


}
