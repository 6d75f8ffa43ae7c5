/*
 * Shows a thin horizontal progress bar at the top of a WebView's visible area while a page loads.
 * The bar is a child view. It is moved on every scroll so it stays at the top edge of the
 * viewport, and an inner WebChromeClient updates or hides it as load progress is reported. Zoom
 * with the built-in controls is also turned on.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.torbelio.umic.R;

public class SabineWebView extends WebView {

    private ProgressBar progressBar;

    public SabineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // -1 is MATCH_PARENT: the bar is full width, 5 px high, and placed at (0, 0) in the
        // WebView's absolute layout.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(-1, 5, 0, 0);
        progressBar.setLayoutParams(params);
        Drawable drawable = context.getResources().getDrawable(R.drawable.layer_list_web_progress_bar);
        progressBar.setProgressDrawable(drawable);
        this.addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children move with the scrolled content, so the bar is repositioned to the new scroll
        // offset to keep it at the visible top.
        LayoutParams lp = (LayoutParams)progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * An inner (non-static) class, so it can reach the enclosing view's progress bar.
     */
    public class ProgressChromeClient extends WebChromeClient{
        @Override
            public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again, so starting a new load
            // after one has finished brings the bar back.
            if(newProgress == 100){
                progressBar.setVisibility(GONE);//加载完网页进度条消失
            }
            else{
                if(progressBar.getVisibility() == GONE){
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
