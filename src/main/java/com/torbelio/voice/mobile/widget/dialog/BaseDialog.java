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

    public Dialog dialog;
    public TextView titleText;
    private FrameLayout rootLayout;
    public ViewGroup filterLayout;

    private Context context;
    public DismissListener listener;

    /**
     * This is called once per build, with filterLayout, after titleText and filterLayout are
     * bound.
     */
    public abstract void fillContent(ViewGroup dialogLayout);

    public BaseDialog(Context context, DismissListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Every call inflates a new layout and creates a new Dialog. Until the first build, dialog is
     * null, so show and the setters do nothing.
     */
    public BaseDialog build() {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_comment_layout, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // width holds the display height and height holds the display width, as named. The offsets
        // below use them that way.
        int width = wm.getDefaultDisplay().getHeight();
        int height = wm.getDefaultDisplay().getWidth();
        bindViews(dialogLayout);
        fillContent(filterLayout);

        Window CurrentWindow;
        WindowManager.LayoutParams params;

        int orientation = context.getResources().getConfiguration().orientation;
        // Portrait fills the full width. Any other orientation fills the full height.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(dialogLayout);
            dialog.setCanceledOnTouchOutside(false);
            CurrentWindow = dialog.getWindow();
            View decor = CurrentWindow.getDecorView();
            decor.setPadding(0, 0, 0, 0);
            CurrentWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            params = CurrentWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            // With bottom-left gravity, y is the gap from the bottom edge. For example, height
            // 1080 gives 162.
            params.y = height * 3 / 20;
        } else {
            dialog = new Dialog(context, R.style.LandscapeDialogStyle);
            dialog.setContentView(dialogLayout);
            dialog.setCanceledOnTouchOutside(false);
            CurrentWindow = dialog.getWindow();
            View decor = CurrentWindow.getDecorView();
            decor.setPadding(0, 0, 0, 0);
            CurrentWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            params = CurrentWindow.getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // x is the gap from the left edge. For example, width 1080 gives 162.
            params.x = width * 3 / 20;
            params.y = 0;
        }
        // With FLAG_NOT_TOUCH_MODAL, touches outside the window pass to the windows behind, and
        // nothing is dimmed.
        params.dimAmount = 0;//设置背景灰度
        CurrentWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        CurrentWindow.setAttributes(params);
        return this;
    }

    /**
     * Tapping pfl_root runs cancel(), which both dismisses and notifies the listener.
     * Outside-touch cancelling is turned off in build.
     */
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
     * Only this method notifies DismissListener. The listener runs even when the dialog was never
     * built.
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
