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
     * These arrays are parallel to iconIds. The fifth icon reuses the first selector.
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

    private ItemSelectListener listener2;
    private TextView titleView;
    private ImageView icon;
    private LinearLayout itemLayout;
    private Context context;

    public SettingItemsDialog(Context context, ItemSelectListener listener, DismissListener listener2) {
        super(context, listener2);
        this.context = context;
        // The item listener is kept in listener2, while the DismissListener goes to BaseDialog.
        this.listener2 = listener;
    }

    @Override
    public void fillContent(ViewGroup dialogLayout) {
        // This runs from BaseDialog.build after bindViews, so titleText and dialogLayout are set.
        // Nothing is filled until build is called.
        titleText.setText(R.string.str_record_setting);
        // 6dp in pixels. A portrait left margin is 4/3 of it, so 2x density gives 12px and 16px.
        int widthDpi = DisplayUtil.dpToPxInt(6);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();

        int orientation = context.getResources().getConfiguration().orientation;
        for (int index = 0; index != titleIds.length; index++) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // 子项 id 从 1 开始递增
            int itemId = index + 1;
            View inflate = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_base_setting_item, null);
            itemLayout = (LinearLayout) inflate.findViewById(R.id.ll_root);
            icon = (ImageView) inflate.findViewById(R.id.iv_icon);
            titleView = (TextView) inflate.findViewById(R.id.tv_title);

            itemLayout.setOnClickListener(new ItemClickListener(null, index));
            // An icon id of 0 or less clears the background.
            if (iconIds[index] > 0) {
                icon.setBackgroundResource(iconIds[index]);
            } else {
                icon.setBackground(null);
            }
            ViewUtils.setTextRes(titleView, titleIds[index]);
            inflate.setId(itemId);
            inflate.measure(widthMeasureSpec, heightMeasureSpec);
            // each item gets its own copy of the title's params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleParams);
            // Portrait uses left margins, plus a right margin on the last item. Landscape uses top
            // margins, plus a bottom margin on the last item.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.leftMargin = widthDpi * 4 / 3;
                if (index == titleIds.length - 1) {
                    params.rightMargin = params.leftMargin;
                }
            } else {
                params.topMargin = widthDpi;
                if (index == titleIds.length - 1) {
                    params.bottomMargin = widthDpi;
                }
            }
            dialogLayout.addView(inflate, params);
        }

    }


    /**
     * 选中指定选项
     */
    public void selectItem(int filterPostion) {
        // This needs build() to have set filterLayout. Positions match click indexes only while
        // filterLayout holds just these items.
        for (int index = 0; index < filterLayout.getChildCount(); index++) {
            View child = filterLayout.getChildAt(index);
            LinearLayout itemRoot = (LinearLayout) child.findViewById(R.id.ll_root);
            TextView selectedView = (TextView) child.findViewById(R.id.tv_details);
            TextView titleView = (TextView) child.findViewById(R.id.tv_title);
            ImageView selected = (ImageView) child.findViewById(R.id.iv_icon);
            itemRoot.setSelected(index == filterPostion);
            titleView.setSelected(index == filterPostion);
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
                // The selection is redrawn before listener2 is told of the 0-based index.
                selectItem(index);
                if (listener2 != null) {
                    listener2.onItemSelected(index);
                }
            }
        }
    }


    /**
     * Item选择监听
     */
    public interface ItemSelectListener {
        public void onItemSelected(int filterIndex);
    }


}
