/*
 * Last guide page: the input view plays a slight scale animation (1.005 to 1.01), and tapping it
 * closes the guide.
 */
package com.torbelio.voice.mobile.ui.fragment;

import android.view.View;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseFragment;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.tv.util.ViewAnimations;

public class FragGuidSix extends BaseFragment  {

    @Override
    public void initView(View view) {
        View vocalView = ViewUtils.findView(view, R.id.input_umic);
        ViewAnimations.playScaleAnimation(vocalView, 1.005f, 1.01f);

        vocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_guid_six;
    }


}
