/*
 * Wraps a styled inner Dialog with a title, a message, optional confirm and cancel buttons, and
 * alternative custom or delete-only content, all read from one inflated layout. A caller builds an
 * instance, chains setters that fill and show parts of that layout, then calls showDialog or
 * showCancelable. Every button handler closes the inner dialog through dismissAndReset before
 * running the caller's listener, and this nulls the inner dialog, so each instance can be shown
 * only once. The static helpers build ready-made variants that each create a fresh instance, and
 * wrapInDialog applies the same window setup to a view the caller supplies.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.ResourceUtil;
import com.torbelio.voice.mobile.util.ScreenInfo;
import com.solvifen.alaya.views.percent.PercentLinearLayout;

public class MessageDialog extends Dialog {

    /**
     * This is the window that is actually shown. The Dialog this class extends is never shown by
     * the methods here, and showing, dismissing and isShowing all go through this field instead.
     */
    private Dialog dialog;
    private View contentView;
    private TextView messageView, tvTitle, deleteView;
    private PercentLinearLayout buttonLayout;
    private Button confirmButton, cancelButton;
    private Activity activity;
    private PercentLinearLayout topLayout, customContainer, middleLayout;

    public MessageDialog(Activity activity, View contentView1) {
        super(activity);
        this.activity = activity;
        dialog = new Dialog(activity, R.style.CustomProgressDialog);
        if (contentView == null) {
            contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_sabine_dialog, null);
            // Binding has to happen in the constructor because every setter dereferences the bound
            // view fields without checking for null.
            bindViews(contentView);
        }
        ViewGroup.LayoutParams dialogParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, dialogParams);
        dialog.setCanceledOnTouchOutside(false);// 设置点击外部不消失
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BACK));

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // Width is 74% of the screen size's x value, truncated to an int; for example an x of 1080
        // gives (int) 799.2 = 799.
        params.width = ((int) (ScreenInfo.getScreenSize(activity).x * 0.74));
        dialog.onWindowAttributesChanged(params);
    }


    public MessageDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        dialog = new Dialog(activity, R.style.CustomProgressDialog);
        if (contentView == null) {
            contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_sabine_dialog, null);
            bindViews(contentView);
        }
        ViewGroup.LayoutParams dialogParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, dialogParams);
        dialog.setCanceledOnTouchOutside(false);// 设置点击外部不消失
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BACK));

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;

        final Point screenSize = ScreenInfo.getScreenSize(activity);

        // Portrait uses 68% of x and landscape uses 61.8% of y. For example, a portrait x of 1080
        // gives (int) 734.4 = 734, and a landscape y of 1080 gives (int) 667.44 = 667.
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) (screenSize.x * 0.68);
        } else {//横屏
            params.width = ((int) (screenSize.y * 0.618));
        }

        dialog.onWindowAttributesChanged(params);

    }

    /**
     * Caches the layout's child views in fields. A null view returns early and leaves every field
     * null.
     */
    private void bindViews(View contentView) {
        if (contentView == null) {
            return;
        }
        buttonLayout = (PercentLinearLayout) contentView.findViewById(R.id.pll_btn);
        confirmButton = (Button) contentView.findViewById(R.id.confirm_btn);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        topLayout = (PercentLinearLayout) contentView.findViewById(R.id.pll_top);
        customContainer = (PercentLinearLayout) contentView.findViewById(R.id.lt_difine);
        middleLayout = (PercentLinearLayout) contentView.findViewById(R.id.pll_middle);
        deleteView = (TextView) contentView.findViewById(R.id.tv_delete);
        messageView = (TextView) contentView.findViewById(R.id.tv_message);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Reports the inner dialog's state. After dismissAndReset has cleared the field it reports
     * false.
     */
    @Override
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Only hides the inner dialog and keeps the reference, so showDialog still works afterwards;
     * dismissAndReset, by contrast, clears the reference.
     */
    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void setTitle(int res) {
        // A negative id hides the title. Zero or any positive value is looked up through
        // ResourceUtil and shown.
        if (res < 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(ResourceUtil.getStringRes(activity, res));
        }
    }

    /**
     * A null or empty title hides the title view, which is how helpers that pass "" get a dialog
     * without a title. Returns this so calls can be chained.
     */
    public MessageDialog setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        return this;
    }

    /**
     * The gravity is applied only when the title is non-empty; a hidden title keeps its previous
     * gravity.
     */
    public MessageDialog setTitleWithGravity(String title, int gravity) {
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            tvTitle.setGravity(gravity);
        }
        return this;
    }


    /**
     * A null or empty message hides the message view, so a dialog built around a custom view shows
     * no empty text line.
     */
    public MessageDialog setMessageText(String message) {
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        return this;
    }

    /**
     * When isFormat is true the message is parsed with the single-argument Html.fromHtml, which is
     * deprecated and explains the warning suppression. When it is false, any tags appear as
     * literal text.
     */
    @SuppressWarnings("deprecation")
    public MessageDialog setMessageHtml(String message, boolean isFormat) {
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            if (isFormat) {
                Spanned span = Html.fromHtml(message);
                messageView.setText(span);
            } else {
                messageView.setText(message);
            }
        }

        return this;
    }

    /**
     * Makes the confirm button visible. An empty text keeps the label from the layout, and a null
     * listener still gives a button that just closes the dialog.
     */
    public MessageDialog setConfirmButton(final View.OnClickListener confirmListener, String confirmText) {
        confirmButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // Dismissal runs before the caller's listener, so the listener may open another dialog
        // without this one still on screen.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndReset();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });


        return this;
    }

    /**
     * Sets the text color, then does everything setConfirmButton does.
     */
    public MessageDialog setConfirmButtonColor(final View.OnClickListener confirmListener, String confirmText,int color) {
        confirmButton.setTextColor(color);
        return setConfirmButton(confirmListener,confirmText);

    }

    /**
     * Sets the text color and the background drawable, then delegates to setConfirmButton.
     */
    public MessageDialog setConfirmButtonStyle(final View.OnClickListener confirmListener, String confirmText,int color,int resId) {
        confirmButton.setTextColor(color);
        confirmButton.setBackgroundResource(resId);
        return setConfirmButton(confirmListener,confirmText);

    }

    /**
     * Same contract as setConfirmButton. Helpers pass "" to keep the layout's default cancel label
     * and null so that a tap only closes the dialog.
     */
    public MessageDialog setCancelButton(final View.OnClickListener cancelListener,
                                         String cancelText) {
        cancelButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // Calling this again replaces the earlier click listener rather than adding a second one.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndReset();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        return this;
    }

    /**
     * 显示删除按钮的长按弹出界面
     */
    public void setDeleteButton(final View.OnClickListener listener, String deleteText) {
        // Switches the dialog to delete-only content by hiding the top and button rows and showing
        // the middle row. The method returns void, so it cannot be chained.
        if (middleLayout != null) {
            middleLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(deleteText)) {
                deleteView.setText(deleteText);
            }
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissAndReset();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Resolves the string resource id with getString before delegating, so an unknown id throws at
     * this call rather than when the button is clicked.
     */
    public MessageDialog setCancelButton(View.OnClickListener cancelListener, int id) {
        return setCancelButton(cancelListener, activity.getResources().getString(id));
    }

    /**
     * Removes any earlier custom view first, so repeated calls leave exactly one view in the
     * container, sized to full width and wrapped height.
     */
    public MessageDialog setCustomView(View view) {
        if (customContainer != null) {
            customContainer.removeAllViews();

            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customContainer.addView(view, params);
        }
        return this;
    }

    /**
     * Swaps the top and button rows for a caller-supplied view in the middle row. Any earlier
     * middle content, including the delete text, is removed.
     */
    public void setMiddleView(View view) {
        if (middleLayout != null) {
            middleLayout.removeAllViews();
            topLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            middleLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            middleLayout.addView(view, params);
        }
    }

    /**
     * Nulling the field after dismissing makes every later showDialog, showCancelable, isShowing
     * and dismiss call a no-op.
     */
    public void dismissAndReset() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Overrides the constructor's setting for closing on an outside touch just before showing the
     * dialog.
     */
    public void showCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * 创建一个基础的消息对话框
     *
     * @param activity 上下文
     * @param title    对话框标题
     * @param message  对话框消息内容
     */
    private static MessageDialog createMessageDialog(Activity activity, String title, String message) {
        // Builds a dialog with a title and a message plus a cancel button that keeps its default
        // label and only closes the dialog. A null or empty title or message hides that view.
        return new MessageDialog(activity).setTitleText(title)
                .setMessageText(message)
                .setCancelButton(null, "");
    }

    public static void showMessage(Activity activity, String msg) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessageText(msg);
        // The message is shown with a single acknowledging button; the cancel slot is used for it,
        // and the confirm button is left as it is in the layout.
        dialog.setCancelButton(null, ResourceUtil.getString(R.string.str_dialog_know));
        dialog.showDialog();
    }

    public static void attachLongClickDialog(final Activity activity, View view,
	 final String deleteStr, final View.OnClickListener listener) {
        // Builds a fresh dialog on each long press, because a dialog that has been dismissed with
        // dismissAndReset cannot be shown again.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MessageDialog deleteDialog = new MessageDialog(activity);
                deleteDialog.setDeleteButton(listener, deleteStr);
                // Passing true lets a touch outside the window close the delete popup.
                deleteDialog.showCancelable(true);
                // Returning true consumes the long press, so the view does not also receive a
                // click afterwards.
                return true;
            }
        });
    }

    public static void showDeleteDialog(Activity activity, String message, final View.OnClickListener listener){
        // An empty title hides the title view. The confirm button uses the delete string and runs
        // the caller's listener after dismissal, while cancel keeps its default label.
        createMessageDialog(activity, "", message)
                .setConfirmButton(listener, ResourceUtil.getStringRes(activity, R.string.delete))
                .setCancelButton(null,"")
                .showDialog();
    }


    /**
     * Shows only a message, with a colored OK confirm button that runs the listener and a default
     * cancel button.
     */
    public static void showConfirmDialog(final Activity ctx, String msg, final View.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(ctx);
        dialog.setMessageText(msg);
        dialog.setConfirmButtonColor(listener, ResourceUtil.getStringRes(ctx, R.string.ok), Color.parseColor("#ce09bb07"));
        dialog.setCancelButton(null,"");
        dialog.showDialog();
    }

    public static void showKnownDialog(final Activity ctx, String msg) {
        MessageDialog dialog = new MessageDialog(ctx);
        dialog.setMessageText(msg);
        // Only the confirm button is configured, and its null listener means a tap just closes the
        // dialog.
        dialog.setConfirmButtonColor(null, "确定", Color.parseColor("#ce09bb07"));
        dialog.showDialog();
    }

    /**
     * Like showConfirmDialog, but it also shows a title when the title is non-empty.
     */
    public static void showOkDialog(final Activity ctx, String title, String message, final View.OnClickListener listener) {
        MessageDialog dialog = createMessageDialog(ctx, title, message);
        dialog.setConfirmButtonColor(listener, ResourceUtil.getStringRes(ctx, R.string.ok),Color.parseColor("#ce09bb07"));
        dialog.setCancelButton(null,"");
        dialog.showDialog();
    }

    /**
     * Confirm shows the dial label in its own color and runs the listener after dismissal.
     */
    public static void showCallDialog(final Activity ctx, String title, String message, final View.OnClickListener listener) {
        MessageDialog dialog = createMessageDialog(ctx, title, message);
        dialog.setConfirmButtonColor(listener, "拨打",Color.parseColor("#1789F4"));
        dialog.setCancelButton(null,"");
        dialog.showDialog();
    }


    public static void showCustomViewDialog(final Activity ctx, String title, View contentView, final View.OnClickListener listener) {
        // Passing an empty message hides the message view, which leaves the title, the custom
        // view, the confirm button and the cancel button added by createMessageDialog.
        MessageDialog dialog = createMessageDialog(ctx, title, "");
        dialog.setCustomView(contentView);
        dialog.setConfirmButton(listener, ResourceUtil.getStringRes(ctx, R.string.ok));
        dialog.showDialog();
    }

    public static Dialog wrapInDialog(Activity activity, View contentView) {
        return buildWrappedDialog(activity, contentView);
    }

    /**
     * Applies the same window setup as the two-argument constructor to an arbitrary view and
     * returns the plain Dialog. The caller has to show and dismiss it.
     */
    private static Dialog buildWrappedDialog(Activity activity, View contentView) {
        Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
        ViewGroup.LayoutParams dialogParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, dialogParams);
        dialog.setCanceledOnTouchOutside(false);// 设置点击外部不消失
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BACK));

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = ((int) (ScreenInfo.getScreenSize(activity).x * 0.74));
        dialog.onWindowAttributesChanged(params);
        return dialog;
    }
}
