/*
 * Shows the start layout and, through refreshState called from onCreate, schedules a switch to the
 * recording screen on the ViewUtils handler.
 */
package com.torbelio.voice.tv.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;

public class TVActStartPage extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tv_start_page);
        refreshState();
    }

    @Override
    public void refreshState() {
        // After a 2500 ms delay, the recording screen is started first and then exitActivity is
        // called on this page.
        ViewUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(baseActivity, TVRecordActivity.class);
                startActivity(intent);
                exitActivity();
            }
        }, 2500);
    }
}
