/*
 * Base for panel dialogs that share one frame layout. build() inflates that frame, lets the
 * subclass add its content into filterLayout through fillContent, and then creates and positions
 * the Dialog window by orientation. The Dialog exists only after build(), so show, setCancelable
 * and setCanceledOnTouchOutside do nothing before it. cancel() dismisses the window and then
 * notifies the DismissListener; clicking the frame's root also calls cancel.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbelio.umic.R;

/**
 * 对话框基类
 *
 */
public abstract class BaseDialog {

    /**
     * Null until build(); show and the setters check for that.
     */
    public Dialog dialog;
    public TextView titleText;
    private FrameLayout rootLayout;
    public ViewGroup filterLayout;

    private Context context;
    /**
     * Called from cancel(), after the dialog is dismissed.
     */
    public DismissListener listener;

    /**
     * Called by build() after bindViews, so titleText is set; the argument is filterLayout.
     */
    public abstract void fillContent(ViewGroup dialogLayout);

    public BaseDialog(Context context, DismissListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BaseDialog build() {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_comment_layout, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display size is read before the Dialog exists: portrait uses the width for the bottom
        // gap, and landscape uses the height for the left gap.
        int displayHeight = wm.getDefaultDisplay().getHeight();
        int displayWidth = wm.getDefaultDisplay().getWidth();
        bindViews(dialogLayout);
        // Must follow bindViews, since subclasses use titleText and add their views to
        // filterLayout.
        fillContent(filterLayout);

        Window window;
        WindowManager.LayoutParams params;

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(dialogLayout);
            // Outside taps do not close it by default; callers can change that after build() with
            // setCanceledOnTouchOutside.
            dialog.setCanceledOnTouchOutside(false);
            window = dialog.getWindow();
            View decor = window.getDecorView();
            // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
            decor.setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            // With bottom-left gravity, y is the gap from the bottom edge. For example, display
            // width 1080 gives 162.
            params.y = displayWidth * 3 / 20;
        } else {
            dialog = new Dialog(context, R.style.LandscapeDialogStyle);
            dialog.setContentView(dialogLayout);
            dialog.setCanceledOnTouchOutside(false);
            window = dialog.getWindow();
            View decor = window.getDecorView();
            decor.setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            params = window.getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // x is the gap from the left edge. For example, display height 1080 gives 162.
            params.x = displayHeight * 3 / 20;
            params.y = 0;
        }
        // With a dim amount of 0 and FLAG_NOT_TOUCH_MODAL, the screen behind is not darkened and
        // touches outside the window go to the views beneath it.
        params.dimAmount = 0;//设置背景灰度
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setAttributes(params);
        return this;
    }

    private void bindViews(View dialogLayout) {
        filterLayout = (ViewGroup) dialogLayout.findViewById(R.id.filter_Layout);
        titleText = (TextView) dialogLayout.findViewById(R.id.tv_title);
        rootLayout = (FrameLayout) dialogLayout.findViewById(R.id.pfl_root);

        //点击周围关闭对话框
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    public BaseDialog setCancelable(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
        return this;
    }

    public BaseDialog setCanceledOnTouchOutside(boolean cancel) {

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Dismisses first, then notifies; the listener runs even if build() was never called.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }


    /**
     * 消失监听
     */
    public interface DismissListener {
        public void onDismiss();
    }


}
