/*
 * Wraps a title-bar layout inside an activity's view. The constructor looks up the back area, back
 * icon, title and right-hand area once, and the setters then show, label and wire those parts.
 * Each setter first checks the views it needs and does nothing if the layout lacks them. The
 * default back action closes the owning activity through exitActivity.
 */
package com.torbelio.voice.mobile.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.ResourceUtil;

/**
 * Description: Android统一头部
 */
public class TitleBar {

    /**
     * Read only by the default back listener.
     */
    private BaseActivity activity;

    private View view;
    private View backLayout;
    private ImageView backIcon;
    private TextView titleText;
    private View rightLayout;
    private TextView rightText;

    public TitleBar(BaseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        init();
    }

    /**
     * Lookups run once; a layout missing an id leaves that field null, which the setters check
     * for.
     */
    private void init() {
        backLayout = ViewUtils.findView(view, R.id.pll_back);
        backIcon = ViewUtils.findView(view, R.id.iv_left);
        titleText = ViewUtils.findView(view, R.id.tv_title);
        rightLayout = ViewUtils.findView(view, R.id.pll_right);
        rightText = ViewUtils.findView(view, R.id.tv_right);
    }

    public void showBackButton() {
        // -1 keeps the layout's own icon, and null installs the default close action.
        setLeftButton(-1, null);
    }

    /**
     * 设置左边按钮
     *
     * @param resIconId         图标资源ID（-1会使用默认左按钮）
     * @param leftActionListener 点击事件（null会使用默认的关闭）
     */
    public void setLeftButton(int resIconId, View.OnClickListener leftActionListener) {
        if(backLayout == null || backIcon == null){
            return;
        }

        backLayout.setVisibility(View.VISIBLE);
        // A null listener is replaced by one that calls activity.exitActivity().
        if (leftActionListener == null) {
            leftActionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.exitActivity();
                }
            };
        }
        backLayout.setOnClickListener(leftActionListener);
        // Only positive ids change the icon, so -1 or 0 leaves the layout's icon in place.
        if (resIconId > 0) {
            backIcon.setBackgroundResource(resIconId);
        }
    }

    public void setRightAction(View.OnClickListener rightAction) {
        // Empty text and an icon id of -1 mean only the click action changes; the layout's text
        // and background stay.
        setRightButton(-1, "", rightAction);
    }

    public void setRightLabel(String text, View.OnClickListener rightAction) {
        setRightButton(-1, text, rightAction);
    }

    /**
     * 设置头部右按钮
     *
     * @param resIconId   按钮图标
     * @param text        按钮文字
     */
    public void setRightButton(int resIconId, String text, View.OnClickListener rightAction) {

        if(rightLayout == null || rightText == null){
            return;
        }

        rightLayout.setVisibility(View.VISIBLE);
        if (rightLayout != null) {
            rightLayout.setOnClickListener(rightAction);
        }
        // The icon is applied as the text view's background, not as a separate image.
        if (rightText != null && resIconId > 0) {
            rightText.setBackgroundResource(resIconId);
        }
        // Empty or null text keeps whatever text is already shown.
        if (!TextUtils.isEmpty(text)) {
            rightText.setText(text);
        }
    }

    public void setRightVisible(boolean visible){
        ViewUtils.setVisible(rightLayout, visible);
    }

    /**
     * In edit mode the right label (cancel) takes the place of the back button.
     */
    public void setEditMode(boolean editMode) {
        setRightVisible(editMode);
        ViewUtils.setVisible(backLayout, !editMode);
    }

    /**
     * 支持title 标题换成不同国家语言
     */
    public void setTitle(int resId) {
        if(titleText == null){
            return;
        }

        // Ids of 0 or below are ignored; otherwise the string is resolved through ResourceUtil and
        // passed to setTitle(String).
        if(resId > 0){
            setTitle(ResourceUtil.getString(resId));
        }
    }

    /**
     * 设置头部标题
     */
    public void setTitle(String text) {
        if(titleText == null){
            return;
        }
        // The title is made visible even when the text is empty, in which case the old text stays.
        titleText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
        }
    }
}
