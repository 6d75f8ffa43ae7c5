/*
 * Builds a settings menu inside a CommonDialog. The constructor creates the dialog, shows its
 * header and adds one item per entry of titleIds, each with the matching icon from iconIds.
 * Clicking an item marks it selected through selectItem and then passes its 0-based position to
 * the SettingSelectListener. The two static arrays are read by the same index, so iconIds must
 * have at least as many entries as titleIds.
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
public class SettingDialog {

    /**
     * Public and static; the number of items built follows the length of this array.
     */
    public static int[] titleIds = {
            R.string.str_setting_connection_description,
            R.string.str_setting_usinghelp,
            R.string.str_setting_feedback,
            R.string.str_setting_buy_product,
            R.string.str_setting_other};

    public static int[] iconIds = {
            R.drawable.selector_setting_first,
            R.drawable.selector_setting_second,
            R.drawable.selector_setting_third,
            R.drawable.selector_setting_fouth,
            R.drawable.selector_setting_fiveth};

    /**
     * Created in the constructor by CommonDialog.create; its titleText, itemContainer and
     * headerLayout are used directly.
     */
    private CommonDialog dialog;

    private TextView titleText;
    private ViewGroup itemContainer;
    /**
     * itemLayout, icon and titleView are overwritten per item, so after populateItems they hold
     * only the last item's views.
     */
    private LinearLayout itemLayout;
    private ImageView icon;
    private TextView titleView;

    private Context context;
    private SettingSelectListener listener;

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Construction builds the whole menu, so context and listener are assigned before
     * populateItems runs.
     */
    public SettingDialog(Context context, SettingSelectListener listener, CommonDialog.OnDismissListener dialogListener) {
        this.context = context;
        this.listener = listener;
        this.dialog = CommonDialog.create(context, dialogListener, null, false);
        titleText = dialog.titleText;
        itemContainer = dialog.itemContainer;
        dialog.headerLayout.setVisibility(View.VISIBLE);
        populateItems();
    }

    /**
     * Appends the items to itemContainer; the constructor calls it once.
     */
    public void populateItems() {
        titleText.setText(R.string.str_record_setting);
        // 6dp converted to pixels. In portrait each left margin is that times 4/3 with integer
        // division. For example, at 2x density interval is 12 and the left margin is 16px.
        int interval = DisplayUtil.dpToPxInt(6);
        // Each item gets its own copy of the title's LayoutParams, so its margins stay its own.
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();

        int orientation = context.getResources().getConfiguration().orientation;
        for (int index = 0; index != titleIds.length; index++) {
            // UNSPECIFIED specs measure each item at its natural size before it is added.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // 子项 id 从 1 开始递增
            int itemId = index + 1;
            View item = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_base_setting_item, null);
            itemLayout = (LinearLayout) item.findViewById(R.id.ll_root);
            icon = (ImageView) item.findViewById(R.id.iv_icon);
            titleView = (TextView) item.findViewById(R.id.tv_title);

            // The click listener keeps the loop index, which selectItem later compares with child
            // positions in itemContainer.
            itemLayout.setOnClickListener(new SettingClickListener(null, index));
            // Ids of 0 or below clear the icon background instead of setting one.
            if (iconIds[index] > 0) {
                icon.setBackgroundResource(iconIds[index]);
            } else {
                icon.setBackground(null);
            }
            ViewUtils.setTextRes(titleView, titleIds[index]);
            item.setId(itemId);
            item.measure(widthMeasureSpec, heightMeasureSpec);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleParams);
            // Portrait spaces items horizontally with left margins and adds a right margin after
            // the last one. Landscape spaces them vertically: with interval 12, each item gets a
            // 12px top margin and the last also gets 12px below.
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
            itemContainer.addView(item, params);
        }

    }


    /**
     * 选中指定选项
     */
    public void selectItem(int position) {
        // Selection is by child position: the child at that position gets its root and title
        // selected and every other child is cleared, so only one item is highlighted. A position
        // out of range clears all of them.
        for (int index = 0; index < itemContainer.getChildCount(); index++) {
            View child = itemContainer.getChildAt(index);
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
    public class SettingClickListener implements View.OnClickListener {

        public Object object;
        private int index;

        protected SettingClickListener(Object object, int index) {
            this.object = object;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The highlight updates first; then the listener, if set, receives the index.
            if (v != null) {
                selectItem(index);
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            }
        }
    }


    /**
     * Item选择监听
     */
    public interface SettingSelectListener {
        public void onItemSelected(int index);
    }

}
