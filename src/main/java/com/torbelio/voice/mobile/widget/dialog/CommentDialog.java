/*
 * Shows caller-supplied content inside a custom-view Toast rather than a window dialog: showToast
 * inflates the comment layout, binds the title, container and root views, then lets the subclass
 * fill the container through fillContent before showing it for the long duration. A click on the
 * root view calls cancel, which dismisses the Dialog field when one is set and then notifies the
 * CancelListener. setCancelable, setCanceledOnTouchOutside and show act only while that field is
 * non-null.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelio.umic.R;

/**
 * 通过实现fillContent(ViewGroup container)抽象方法向布局填充内容,
 * 通过设置setCancelable与setCanceledOnTouchOutside控制是否处理back键和点击外部是否退出dialog.
 * showToast()以toast形式显示该布局.
 */
public abstract class CommentDialog {

	private Context context;
	private Dialog dialog;
	public  TextView       titleView;
	public  ViewGroup      filterLayout;
	public  CancelListener listener;
	private FrameLayout    rootLayout;

	public CommentDialog(Context context, CancelListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Receives filterLayout, which is bound only inside initViews, so subclasses add their views
	 * to an already-inflated container.
	 */
	public abstract void fillContent(ViewGroup container);

	/**
	 * 该方法用于显示toast
	 */
	public CommentDialog showToast() {

		View layout =
				LayoutInflater.from(context).inflate(R.layout.dialog_comment_layout, null);
		// 填充布局数据
		initViews(layout);
		// Must follow initViews, because filterLayout is still null before it runs.
		fillContent(filterLayout);

		Toast toast       = new Toast(context);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		return this;
	}

	private void initViews(View layout) {
		// The cast requires filter_Layout in the layout to be a LinearLayout; any other type
		// throws ClassCastException here.
		filterLayout = (LinearLayout) layout.findViewById(R.id.filter_Layout);
		titleView = layout.findViewById(R.id.tv_title);
		rootLayout = layout.findViewById(R.id.pfl_root);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}


	public CommentDialog setCancelable(boolean flag) {
		if (dialog != null)
			dialog.setCancelable(flag);
		return this;
	}

	public CommentDialog setCanceledOnTouchOutside(boolean cancel) {
		if (dialog != null)
			dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		if (dialog != null)
			dialog.show();
	}

	/**
	 * Dismissal comes before the callback, and a null listener is simply skipped.
	 */
	private void cancel() {
		if (dialog != null)
			dialog.dismiss();
		if (listener != null) {
			listener.onCancel();
		}
	}

	// 取消显示的回调接口
	public interface CancelListener {
		public void onCancel();

	}
}
