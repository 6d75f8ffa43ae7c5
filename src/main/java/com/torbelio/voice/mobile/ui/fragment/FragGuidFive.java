/*
 * Guide page that shows the audio wave in place of the static record image and a pulsing record
 * control. The base button asks ActHelpGuid for page index 5, and next closes the guide.
 */
package com.torbelio.voice.mobile.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseFragment;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.tv.util.ViewAnimations;

public class FragGuidFive extends BaseFragment implements View.OnClickListener {

    private FrameLayout nextButton;
    private View controlLayout;

    @Override
    public void initView(View view) {

        // The wave is shown and the static record image hidden, so the page looks like a recording
        // is in progress.
        ViewUtils.findView(view, R.id.record_audio_wave).setVisibility(View.VISIBLE);
        ViewUtils.findView(view, R.id.iv_record).setVisibility(View.GONE);
        controlLayout = ViewUtils.findView(view, R.id.fl_record_control);
        controlLayout.setVisibility(View.VISIBLE);

        nextButton = ViewUtils.findView(view, R.id.fl_next);

        ViewUtils.findView(view, R.id.fl_base).setOnClickListener(this);
        nextButton.setOnClickListener(this);

        ViewUtils.findView(view, R.id.iv_record_btn).setOnClickListener(this);

        // The pulse draws the eye to the record control that this step highlights.
        ViewAnimations.pulseView(controlLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_base:
                ((ActHelpGuid) activity).showPage(5, 0);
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
        return R.layout.frag_guid_fiveth;
    }

}
