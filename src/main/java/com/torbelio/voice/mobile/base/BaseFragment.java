/*
 * Inflates getLayoutId() into the container without attaching it and records the host activity. It
 * then passes the view to initView before returning it, so subclasses can use activity inside
 * initView.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The parent of the guide pages: inflates getLayoutId() and hands the view to initView.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);
}
