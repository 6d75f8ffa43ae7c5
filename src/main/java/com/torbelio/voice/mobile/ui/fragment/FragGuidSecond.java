/*
 * Guide page that shows the fl_third block with a pulse animation. Tapping that block asks
 * ActHelpGuid for page index 2, and the next button closes the guide.
 */
package com.torbelio.voice.mobile.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseFragment;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.tv.util.ViewAnimations;

public class FragGuidSecond extends BaseFragment implements View.OnClickListener {

    private FrameLayout nextButton;
    private View thirdLayout;

    @Override
    public void initView(View view) {
        ViewUtils.findView(view, R.id.record_audio_wave).setVisibility(View.VISIBLE);

        thirdLayout = ViewUtils.findView(view, R.id.fl_third);
        thirdLayout.setVisibility(View.VISIBLE);
        nextButton = ViewUtils.findView(view, R.id.fl_next);

        nextButton.setOnClickListener(this);

        thirdLayout.setOnClickListener(this);

        // The pulse marks fl_third as the thing to tap to reach the next step.
        ViewAnimations.pulseView(thirdLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_third:
                ((ActHelpGuid) activity).showPage(2, 0);
                break;
            case R.id.fl_next:
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_guid_second;
    }


}
