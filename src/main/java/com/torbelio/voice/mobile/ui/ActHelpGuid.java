package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.adapter.HelpGuidAdapter;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;

/**
 * The help guide: six pages, each moved on by the control it points at.
 */
public class ActHelpGuid extends BaseActivity {

    private ViewPager guidePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_guid);
        guidePager = ViewUtils.findView(baseActivity, R.id.vp_guide);
        guidePager.setAdapter(new HelpGuidAdapter(getSupportFragmentManager()));
        // Pages change only through their own controls, not by swiping.
        guidePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Shows guide page index after delay milliseconds.
     */
    public void showPage(final int index, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guidePager.setCurrentItem(index, false);
            }
        }, delay);
    }

    /**
     * A scene row of a guide page was tapped: the guide moves on to page index.
     */
    public void onSceneItemClick(int index, int position) {
        showPage(index, 0);
    }
}
