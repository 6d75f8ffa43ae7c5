/*
 * Guide page that shows the audio wave, marks fl_third as selected and fills a horizontal list
 * with a ThirdStateAdapter that receives the tip view. Only the next button is wired here, and it
 * closes the guide; any move to another page is left to the host or the adapter.
 */
package com.torbelio.voice.mobile.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.adapter.ThirdStateAdapter;
import com.torbelio.voice.mobile.base.BaseFragment;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.widget.HorizontalListView;

public class FragGuidThird extends BaseFragment implements View.OnClickListener {

    private FrameLayout nextButton;
    private View thirdLayout;

    private ThirdStateAdapter senceTipAdapter;
    private HorizontalListView senceList;

    private TextView recordTipView;
    private TextView tipView;

    @Override
    public void initView(View view) {
        ViewUtils.findView(view, R.id.record_audio_wave).setVisibility(View.VISIBLE);

        thirdLayout = ViewUtils.findView(view, R.id.fl_third);
        recordTipView = ViewUtils.findView(view, R.id.tv_record_tip);

        tipView = ViewUtils.findView(view, R.id.tv_tip);

        // Selected and visible so this block reads as the current step.
        thirdLayout.setSelected(true);
        thirdLayout.setVisibility(View.VISIBLE);
        nextButton = ViewUtils.findView(view, R.id.fl_next);

        senceList = ViewUtils.findView(view, R.id.hl_sence);

        // The adapter gets the tip view so its rows can change the tip text shown above the list.
        senceTipAdapter = new ThirdStateAdapter(activity, tipView);
        senceList.setAdapter(senceTipAdapter);

        // Only the next button gets a click listener from this fragment, so the fl_next case is
        // the only one onClick ever reaches.
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_next:
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_guid_third;
    }


}
