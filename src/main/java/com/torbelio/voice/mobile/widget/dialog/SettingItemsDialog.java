/*
 * Builds the same kind of settings menu as SettingDialog, but on BaseDialog. When build() calls
 * fillContent, five entries are inflated into filterLayout with margins chosen by orientation.
 * Clicking an item selects it and reports its index to ItemSelectListener, while dismissal goes
 * through BaseDialog's DismissListener. The title and icon arrays are read by the same index, and
 * the last icon here differs from SettingDialog's.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.DisplayUtil;

/**
 * 设置对话框
 *
 */

public class SettingItemsDialog extends BaseDialog {

    /**
     * Private per instance, unlike SettingDialog's static arrays; iconIds must have at least as
     * many entries as this array.
     */
    private int[] titleIds = {
            R.string.str_setting_connection_description,
            R.string.str_setting_usinghelp,
            R.string.str_setting_feedback,
            R.string.str_setting_buy_product,
            R.string.str_setting_other};

    private int[] iconIds = {
            R.drawable.selector_setting_first,
            R.drawable.selector_setting_second,
            R.drawable.selector_setting_third,
            R.drawable.selector_setting_fouth,
            R.drawable.selector_setting_first
    };

    private ItemSelectListener itemListener;
    private TextView titleView;
    private ImageView icon;
    /**
     * Overwritten per item, so after fillContent these point at the last item's views.
     */
    private LinearLayout itemLayout;
    private Context context;

    public SettingItemsDialog(Context context, ItemSelectListener itemListener, DismissListener dismissListener) {
        super(context, dismissListener);
        this.context = context;
        // The item listener is kept in itemListener, while the DismissListener goes to BaseDialog.
        this.itemListener = itemListener;
    }

    @Override
    public void fillContent(ViewGroup dialogLayout) {
        titleText.setText(R.string.str_record_setting);
        // 6dp in pixels. Portrait left margins are interval * 4 / 3 with integer division, so at
        // 3x density 18px gives 24px.
        int interval = DisplayUtil.dpToPxInt(6);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();

        int orientation = context.getResources().getConfiguration().orientation;
        for (int index = 0; index != titleIds.length; index++) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // 子项 id 从 1 开始递增
            int itemId = index + 1;
            View item = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_base_setting_item, null);
            itemLayout = (LinearLayout) item.findViewById(R.id.ll_root);
            icon = (ImageView) item.findViewById(R.id.iv_icon);
            titleView = (TextView) item.findViewById(R.id.tv_title);

            // Each listener keeps its loop index, which selectItem matches against child positions
            // in filterLayout.
            itemLayout.setOnClickListener(new ItemClickListener(null, index));
            // Non-positive icon ids clear the background instead of setting one.
            if (iconIds[index] > 0) {
                icon.setBackgroundResource(iconIds[index]);
            } else {
                icon.setBackground(null);
            }
            ViewUtils.setTextRes(titleView, titleIds[index]);
            item.setId(itemId);
            item.measure(widthMeasureSpec, heightMeasureSpec);
            // each item gets its own copy of the title's params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleParams);
            // Portrait spaces items horizontally, with a left margin on each and a right margin
            // after the last. Landscape spaces them vertically, with top margins and a bottom
            // margin after the last.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.leftMargin = interval * 4 / 3;
                if (index == titleIds.length - 1) {
                    params.rightMargin = params.leftMargin;
                }
            } else {
                params.topMargin = interval;
                if (index == titleIds.length - 1) {
                    params.bottomMargin = interval;
                }
            }
            // Items go into the container passed by build(), which is the same filterLayout that
            // selectItem walks.
            dialogLayout.addView(item, params);
        }

    }


    /**
     * 选中指定选项
     */
    public void selectItem(int position) {
        // Highlights by child position in filterLayout, so an index outside the range clears every
        // item; filterLayout is only set once build() has run.
        for (int index = 0; index < filterLayout.getChildCount(); index++) {
            View child = filterLayout.getChildAt(index);
            LinearLayout itemRoot = (LinearLayout) child.findViewById(R.id.ll_root);
            TextView selectedView = (TextView) child.findViewById(R.id.tv_details);
            TextView titleView = (TextView) child.findViewById(R.id.tv_title);
            ImageView selected = (ImageView) child.findViewById(R.id.iv_icon);
            itemRoot.setSelected(index == position);
            titleView.setSelected(index == position);
        }
    }


    /**
     * 给子item添加click监听
     */
    public class ItemClickListener implements View.OnClickListener {

        public Object object;
        private int index;

        protected ItemClickListener(Object object, int index) {
            this.object = object;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                // The selection is redrawn before itemListener is told of the 0-based index.
                selectItem(index);
                if (itemListener != null) {
                    itemListener.onItemSelected(index);
                }
            }
        }
    }


    /**
     * Item选择监听
     */
    public interface ItemSelectListener {
        public void onItemSelected(int index);
    }


}
