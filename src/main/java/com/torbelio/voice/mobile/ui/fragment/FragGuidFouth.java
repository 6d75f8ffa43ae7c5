/*
 * Guide page for picking a scene: it shows the audio wave, marks the fl_third block as selected
 * and fills a horizontal list with a SceneAdapter. The adapter receives the scene tip, record tip
 * and record button views. The record button asks ActHelpGuid for page index 4, and next closes
 * the guide.
 */
package com.torbelio.voice.mobile.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.adapter.SceneAdapter;
import com.torbelio.voice.mobile.base.BaseFragment;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.mobile.widget.HorizontalListView;

public class FragGuidFouth extends BaseFragment implements View.OnClickListener {

    private FrameLayout nextButton;
    private View thirdLayout;

    private SceneAdapter senceAdapter;
    private HorizontalListView senceList;

    private TextView recordTipView;
    private TextView senceTipView;

    private View recordButton;

    @Override
    public void initView(View view) {
        ViewUtils.findView(view, R.id.record_audio_wave).setVisibility(View.VISIBLE);
        ViewUtils.findView(view, R.id.iv_record).setVisibility(View.GONE);

        thirdLayout = ViewUtils.findView(view, R.id.fl_third);
        recordTipView = ViewUtils.findView(view, R.id.tv_record_tip);

        senceTipView = ViewUtils.findView(view, R.id.tv_sence_tip);

        // The record tip starts hidden; the SceneAdapter is handed this view along with the scene
        // tip and record button.
        recordTipView.setVisibility(View.GONE);

        // Marked selected and made visible so this block shows as the active step of the
        // walkthrough.
        thirdLayout.setSelected(true);
        thirdLayout.setVisibility(View.VISIBLE);
        nextButton = ViewUtils.findView(view, R.id.fl_next);

        senceList = ViewUtils.findView(view, R.id.hl_sence);

        recordButton = ViewUtils.findView(view, R.id.iv_record_btn);

        nextButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        // The same view references are passed to the adapter, so list rows can change those views
        // directly.
        senceAdapter = new SceneAdapter(activity, senceTipView, recordTipView, recordButton);
        senceList.setAdapter(senceAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_next:
                activity.finish();
                break;
            case R.id.iv_record_btn:
                ((ActHelpGuid) activity).showPage(4, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_guid_fourth;
    }


}
