/*
 * First page of the help guide hosted by ActHelpGuid: the base button asks the host to show page
 * index 1, and the next button closes the whole guide.
 */
package com.torbelio.voice.mobile.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseFragment;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.ActHelpGuid;

public class FragGuidFirst extends BaseFragment implements View.OnClickListener {

    private FrameLayout nextButton;
    private FrameLayout baseButton;

    @Override
    public void initView(View view) {
        nextButton = ViewUtils.findView(view, R.id.fl_next);
        baseButton = ViewUtils.findView(view, R.id.fl_base);

        nextButton.setOnClickListener(this);
        baseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // fl_base advances within the host; fl_next finishes the host activity, ending the guide.
        switch (v.getId()) {
            case R.id.fl_base:
                ((ActHelpGuid) activity).showPage(1, 0);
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
        return R.layout.frag_guid_first;
    }


}
