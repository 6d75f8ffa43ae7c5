/*
 * Configures WebViews for zoomable, script-enabled pages with DOM and database storage, and loads
 * addresses only while a network is available.
 */
package com.torbelio.voice.mobile.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torbelio.library.util.NetworkUtils;
import com.torbelio.voice.mobile.base.ViewUtils;

public class WebViewUtil {

    public static void setupWebSettings(WebView webview, boolean isHttps) {
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);// 可以使用JS
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache mode is fixed at setup time: offline, cached content is preferred even if
        // stale; online, the default rules apply.
        if (!NetworkUtils.isNetworkAvailable(ViewUtils.getContext())) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//没网执行缓存模式，有网执行默认模式
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    public static void loadUrl(WebView webView,String url){
        // Offline, the call returns without loading anything and without telling the caller.
        if (!NetworkUtils.isNetworkAvailable(ViewUtils.getContext())) {
            return;
        }
        webView.loadUrl(url);
    }

}
