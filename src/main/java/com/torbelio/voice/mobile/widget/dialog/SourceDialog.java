/*
 * Shows the import-source choices, local file and Wi-Fi transfer, on a CommonDialog and reports
 * taps to OnSourceSelectedListener. If the hosting HomeActivity or AudioRecordActivity has an
 * imported file that still exists, the first item shows that file's name with a delete button. The
 * second item then becomes a modify item that re-reports the source the file came from. Deleting
 * clears the host's file, resets the dialog's state and rebuilds the items. Other hosts leave
 * sourceIndex at -1 and fileName empty, so only the plain choices appear.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.AudioRecordActivity;
import com.torbelio.voice.mobile.ui.HomeActivity;
import com.torbelio.voice.mobile.util.DisplayUtil;

import java.io.File;

/**
 * 概述：导入源弹窗
 */
@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "SameParameterValue"})
public class SourceDialog {
    // These arrays are read by item index, and the length of localTitles sets how many items
    // initItems builds. bindItem never reads index 0 of the modify arrays, because item 0 shows
    // the file name in that case.
    public static int[] localTitles = {R.string.str_local_file, R.string.str_wifi_transfer};
    public static int[] localIcons = {R.mipmap.ic_local_file, R.mipmap.ic_wifi_file};
    public static int[] modifyTitles = {-1, R.string.str_modify_file};
    public static int[] modifyIcons = {-1, R.mipmap.ic_modify_file};

    private Context context;
    private OnSourceSelectedListener listener;
    private CommonDialog dialog;

    private TextView titleText;
    private ViewGroup itemContainer;
    private TextView titleView;
    private TextView detailsView;
    private ImageView iconView;
    private ImageButton deleteButton;
    private LinearLayout rootLayout;
    // Holds the source the host reports for the imported file, or the last tapped index; -1 means
    // none.
    private int sourceIndex = -1;
    // Holds the imported file's name without extension or spaces. Empty means no file, which
    // switches bindItem and the click handler to the plain choices.
    private String fileName = "";

    /**
     * Constructor for [SourceDialog]
     *
     * @param context as [Context]
     */
    public SourceDialog(Context context, OnSourceSelectedListener listener, CommonDialog.OnDismissListener dismissListener) {
        this.context = context;
        this.listener = listener;
        dialog = CommonDialog.create(context, dismissListener, null, false);
        titleText = dialog.titleText;
        itemContainer = dialog.itemContainer;
        dialog.contentView.setVisibility(View.VISIBLE);

        String importedFile = "";
        if (context instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) context;
            sourceIndex = activity.getImportSource();
            importedFile = activity.getImportedFilePath();
        } else if (context instanceof AudioRecordActivity) {
            AudioRecordActivity activity = (AudioRecordActivity) context;
            sourceIndex = activity.getImportSource();
            importedFile = activity.getImportedFilePath();
        }

        if (!TextUtils.isEmpty(importedFile)) {
            File track = new File(importedFile);
            // A path that no longer exists leaves fileName empty, so the plain choices appear even
            // though the host still reports a path.
            if (track.exists()) {
                fileName = track.getName();
                // strip the extension, if any
                int dot = fileName.indexOf(".");
                // indexOf finds the first dot, so "My Song.v2.mp3" becomes "My Song" and then
                // "MySong" once spaces are removed. A name starting with a dot becomes empty and
                // is treated as no file.
                if (dot >= 0) {
                    fileName = fileName.substring(0, dot);
                }
                fileName = fileName.replaceAll(" ", "");
            }
        }

        initItems();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    // Appends items, so any rebuild must clear itemContainer first, as the delete handler does.
    public void initItems() {
        // setTextRes for title
        ViewUtils.setTextRes(titleText, R.string.str_abbligato);

        // definition of parameter
        // item interval (btw items)
        int interval = DisplayUtil.dpToPxInt(6);
        // Params for title; each item gets its own copy
        LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        // Post add up for child
        int serial = 1;
        for (int i = 0; i != localTitles.length; i++) {
            int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // Common definition of item
            View child = LayoutInflater.from(context).inflate(R.layout.dialog_sence_item, null);
            // Obtain widgets
            rootLayout = (LinearLayout) child.findViewById(R.id.ll_root);
            iconView = (ImageView) child.findViewById(R.id.iv_icon);
            titleView = (TextView) child.findViewById(R.id.tv_title);
            detailsView = (TextView) child.findViewById(R.id.tv_details);
            deleteButton = (ImageButton) child.findViewById(R.id.fl_delete_file);
            deleteButton.setVisibility(View.GONE);

            View top = child.findViewById(R.id.fl_top);
            // Taps are taken on the item's root layout, and the data object passed is always null.
            rootLayout.setOnClickListener(new SourceItemClickListener(null, i));
            detailsView.setVisibility(View.GONE);
            bindItem(top, titleView, iconView, i);


            // add up settings
            child.setId(serial);
            child.measure(widthMS, heightMS);
            // Each item gets its own copy of the title's params, so margins set for one item leave
            // the title and the other items unchanged.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(titleLp);

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                lp.leftMargin = interval*4/3;
                if(i==localTitles.length-1){
                    lp.rightMargin = lp.leftMargin;
                }
            } else {
                lp.topMargin = interval;
                if (i==localTitles.length-1) {
                    lp.bottomMargin = lp.topMargin;
                }
            }
            // Items with an index above 1 are added but invisible, so they still take up their
            // space.
            if (i > 1) {
                child.setVisibility(View.INVISIBLE);
            }
            itemContainer.addView(child, lp);
            serial++;
        }
    }

    // With no file, each item shows its local title and icon. With a file, item 0 replaces its
    // icon and title with the file name and a delete button, and item 1 uses the modify title and
    // icon.
    private void bindItem(View top, TextView titleView, ImageView iconView, int index) {
        if (TextUtils.isEmpty(fileName)) {
            ViewUtils.setTextRes(titleView, localTitles[index]);
            iconView.setBackgroundResource(localIcons[index]);
        } else {
            if (index == 0) {
                // For example, "MyFavouriteRecording" (20 characters) is wrapped into lines of 11
                // and 9, and with one visible line the tile shows "MyFavourite". Names under 16
                // characters show whole.
                detailsView.setText(Dialogs.wrapText(fileName, fileName.length() / 3 + 1));
                detailsView.setMaxLines(1);
                detailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                detailsView.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof HomeActivity) {
                            HomeActivity activity = (HomeActivity) context;
                            activity.clearImportedFile();
                        } else if (context instanceof AudioRecordActivity) {
                            AudioRecordActivity activity = (AudioRecordActivity) context;
                            activity.clearImportedFile();
                        }
                        // Clearing both fields makes bindItem and the click handler take their
                        // no-file branches. removeAllViews is needed because initItems appends.
                        sourceIndex = -1;
                        fileName = "";
                        itemContainer.removeAllViews();
                        initItems();
                    }
                });
                iconView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            } else {
                ViewUtils.setTextRes(titleView, modifyTitles[index]);
                iconView.setBackgroundResource(modifyIcons[index]);
            }
        }
    }

    private void resetFile() {
    }

    /**
     * Set the item in [position] selected;
     *
     * @param position as [int]
     */
    public void setSelectedIndex(int position)
    {
        // Marks only the given position as selected. Every details view gets three max lines,
        // replacing the single line bindItem set. The selected item's details are shown and its
        // width becomes wrap_content; other items keep their earlier visibility and width.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);

            LinearLayout ll = (LinearLayout) child.findViewById(R.id.ll_root);
            TextView tvDetails = (TextView) child.findViewById(R.id.tv_details);

            // update state
            ll.setSelected((i == position));

            tvDetails.setMaxLines(3);
            if (i == position) {
                tvDetails.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                child.setLayoutParams(lp);
            }

            child.requestLayout();
        }
    }

    /**
     * 点击事件
     */
    public class SourceItemClickListener implements View.OnClickListener {
        public Object object;
        private int index;

        /**
         * Constructor for [SourceItemClickListener]
         *
         * @param data as [Object]
         */
        protected SourceItemClickListener(Object data, int index) {
            object = data;
            this.index = index;
        }

        /**
         * clicking interaction
         *
         * @param v as [View]
         */
        @Override
        public void onClick(View v) {
            if (v != null && listener != null) {
                // Only the first two items respond, and taps do nothing when no listener is set.
                if (index < 2) {
                    if (!TextUtils.isEmpty(fileName)) {
                        // With a file imported, tapping the modify item re-reports the source the
                        // file came from rather than 1. For example, a Wi-Fi import (sourceIndex
                        // 1) reopens Wi-Fi transfer through Dialogs.showSourceDialog, and a local
                        // import (0) reopens the picker. Tapping the file tile, or the modify item
                        // with no known source, only changes the selection.
                        if (1 == index && sourceIndex >= 0) {
                            listener.onSourceSelected(sourceIndex);
                            setSelectedIndex(index);
                        } else {
                            setSelectedIndex(index);
                        }
                    } else {
                        // Without a file, the tapped index is reported and remembered as
                        // sourceIndex.
                        listener.onSourceSelected(index);
                        setSelectedIndex(index);
                        sourceIndex = index;
                    }
                }
            }
        }
    }

    /**
     * Interface definition for a callback will be invoked when an import source is selected
     */
    public interface OnSourceSelectedListener {
        /**
         * Receives 0 for local file or 1 for Wi-Fi transfer, and Dialogs opens the matching screen
         * for each.
         */
        void onSourceSelected(int source);
    }
}
