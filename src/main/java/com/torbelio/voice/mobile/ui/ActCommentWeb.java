/*
 * Hosts a web page given by the "key_url" extra, with a header view shown only when the
 * "key_basic" extra is non-empty. Loading goes through WebViewUtil, which sets up the WebView and
 * skips loading while offline. The page client hides the failure view when a load starts; on an
 * error it shows the view and remembers the failing address, and a tap on the view reloads that
 * address. Navigating to HOME_URL closes the activity, and short page titles replace the title bar
 * text.
 */
package com.torbelio.voice.mobile.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.WebViewUtil;
import com.torbelio.voice.mobile.widget.SabineWebView;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.solvifen.alaya.util.Logger;

public class ActCommentWeb extends BaseActivity {
    private static final int REQUEST_CODE = 10003;
    public static final String tag = "ActCommentWeb";
    public static final String SCHEME_HTTPS = "https";


    //提示框
    private View titleView;
    private TitleBar titleBar;

    //网页
    private View loadFailView;
    private SabineWebView webView;
    public static final String HOME_URL = "https://m.taobao.com/";//首页

    //网址
    private String url;
    private String basicInfo;
    private String failedUrl;

    //Flag
    private boolean isHttps = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commment_web);
        titleBar = getTitleBar();
        titleBar.showBackButton();
        refreshState();
    }

    @Override
    public void refreshState() {
        url = getIntent().getStringExtra("key_url");
        basicInfo = getIntent().getStringExtra("key_basic");
        Logger.e(tag, "currnetUrl = " + url);

        isHttps = url.startsWith(SCHEME_HTTPS + ":");

        titleView = ViewUtils.findView(baseActivity, R.id.title);
        if (TextUtils.isEmpty(basicInfo)) {
            titleView.setVisibility(View.GONE);
        }
        webView = ViewUtils.findView(baseActivity, R.id.webview);
        loadFailView = ViewUtils.findView(baseActivity, R.id.load_fail);
        WebViewUtil.setupWebSettings(webView, isHttps);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new TitleChromeClient());
        WebViewUtil.loadUrl(webView, url);
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the address recorded by onReceivedError; while offline,
                // WebViewUtil.loadUrl does nothing, so the tap has no effect.
                WebViewUtil.loadUrl(webView, failedUrl);
            }
        });

    }

    /**
     * 动态改变Title
     */
    class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //只显示较短的标题
            if (title.length() <= 6) {
                titleBar.setTitle(title);
            }
        }
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Invokes a returnValue function from the loaded page after each finished load.
            webView.loadUrl("javascript:returnValue()");
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            loadFailView.setVisibility(View.GONE);
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failing address is kept so the retry tap can reload it; onPageStarted hides the
            // view again on the next load.
            loadFailView.setVisibility(View.VISIBLE);
            failedUrl = failingUrl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e("url = " + url);
            // Returning false lets the WebView follow every link itself; reaching the home address
            // also finishes the activity.
            if (HOME_URL.equals(url)) {
                finish();
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书有问题时不继续加载
            super.onReceivedSslError(view, handler, error);
        }
    }

}
