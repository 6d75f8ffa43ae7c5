/*
 * Builds a filter picker on a CommonDialog with one item per entry of FilterConfig.filterValues.
 * Each item shows the matching entry of filterIcons and filterTitles, plus a side marker that is
 * visible only on the selected item. The starting selection is read from RecordSettings. A tap
 * marks the item, stores its index back to RecordSettings and passes the filter's value string to
 * OnFilterChangeListener. All three FilterConfig arrays are read by the same index, so the icon
 * and title arrays must be at least as long as filterValues.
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
import com.torbelio.voice.mobile.util.RecordSettings;
import com.torbelio.voice.mobile.util.DisplayUtil;
import com.solvifen.alaya.video.filter.FilterConfig;

/**
 * 滤镜选择框
 */
@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal"})
public class FilterDialog {

    private Context context;
    private OnFilterChangeListener listener;
    private CommonDialog dialog;
    private TextView titleView;
    private ViewGroup itemContainer;
    private ImageView filterSrcIv;
    private ImageView filterSideIv;
    private TextView filterTitleView;

    /**
     * Constructor for [FilterDialog]
     *
     * @param context as [Context]
     */
    public FilterDialog(Context context, OnFilterChangeListener listener, CommonDialog.OnDismissListener dismissListener) {
        this.context = context;
        this.listener = listener;
        // The CommonDialog supplies the title and the item container, so it must exist before
        // initItems runs at the end of the constructor.
        dialog = CommonDialog.create(context, dismissListener, null, false);
        titleView = dialog.titleText;
        itemContainer = dialog.itemContainer;
        initItems();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    // Appends items to the dialog's container, so calling this again adds a second set. It then
    // marks the item at the stored filter index.
    public void initItems() {
        // setTextRes for title
        titleView.setText(R.string.str_filter);
        // definition of parameter
        // item interval (btw items)
        int interval = DisplayUtil.dpToPxInt(6);
        // Params for title
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        // Post add up for child
        int serial=1;
        for (int i = 0; i != FilterConfig.filterValues.length; i++) {
            int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // Common definition of item
            View child = LayoutInflater.from(context).inflate(R.layout.dialog_filter_item, null);
            // Obtain widgets
            filterSrcIv = (ImageView) child.findViewById(R.id.filter_src_item_iv);
            filterSideIv = (ImageView) child.findViewById(R.id.filter_side_item_iv);
            filterTitleView = (TextView) child.findViewById(R.id.filter_item_iv);
            // Assign values for widgets
            filterSrcIv.setBackgroundResource(FilterConfig.filterIcons[i]);
            filterSrcIv.setOnClickListener(new FilterItemClickListener(FilterConfig.filterValues[i], i));
            filterSideIv.setBackgroundResource(R.drawable.filter_side_bt);
            filterSideIv.setVisibility(View.INVISIBLE);
            filterTitleView.setText(context.getString(FilterConfig.filterTitles[i]));

            // add up settings
            child.setId(serial);
            // Measures each item with unspecified specs, so its natural size is known before it is
            // added.
            child.measure(widthMS, heightMS);
            // In portrait, items are spaced horizontally with a left margin of interval*4/3 (for
            // example 18 px becomes 24 px), and the last item also gets a right margin. In
            // landscape, interval is used as the top margin and the last item also gets a bottom
            // margin.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                lp.leftMargin = interval*4/3;
                if(i==FilterConfig.filterValues.length-1){
                    lp.rightMargin = lp.leftMargin;
                }
            } else {
                lp.topMargin = interval;
                if (i==FilterConfig.filterValues.length-1) {
                    lp.bottomMargin = lp.topMargin;
                }
            }
            // The same LayoutParams instance, taken from the title view, is passed for every item.
            itemContainer.addView(child, lp);
            serial++;
        }
        // After item definition, update the initial state

        int filterIndex = RecordSettings.getFilterIndex();
        // An index outside 0 to n-1 leaves every marker hidden.
        setSelectedIndex(filterIndex);

    }

    /**
     * Set the item in [position] selected;
     *
     * @param position as [int]
     */
    public void setSelectedIndex(int position) {
        // Matches children to FilterConfig by position, so the container order must follow
        // filterValues. Icon and marker backgrounds are reapplied each time; only the marker's
        // visibility differs.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);

            filterSrcIv = (ImageView) child.findViewById(R.id.filter_src_item_iv);
            filterSideIv = (ImageView) child.findViewById(R.id.filter_side_item_iv);

            // update state
           if (i == position){
                filterSrcIv.setBackgroundResource(FilterConfig.filterIcons[i]);
               filterSideIv.setBackgroundResource(R.drawable.filter_side_bt);
               filterSideIv.setVisibility(View.VISIBLE);
           }else {
               filterSrcIv.setBackgroundResource(FilterConfig.filterIcons[i]);
               filterSideIv.setBackgroundResource(R.drawable.filter_side_bt);
               filterSideIv.setVisibility(View.INVISIBLE);

           }
        }
    }

    /**
     * Click listener for dialog interaction
     */
    public class FilterItemClickListener implements View.OnClickListener {
        /**
         * The value is the filter string reported to the listener; index is the item's position,
         * used for both selection and persistence.
         */
        public String value;
        private int index;

        /**
         * Constructor for [FilterItemClickListener]
         *
         * @param data as [String]
         */
        protected FilterItemClickListener(String data, int index) {
            value = data;
            this.index = index;
        }

        /**
         * clicking interaction
         *
         * @param v as [View]
         */
        @Override
        public void onClick(View v) {
            // A tap updates the markers, persists the index and then reports the value; a null
            // view does nothing.
            if (v != null)
            {
                // selected state update
                setSelectedIndex(index);
                RecordSettings.setFilterIndex(this.index);
                // callbacks
                if (listener != null)
                {
                    listener.setValue(value);
                }
            }
        }
    }

    /**
     * Interface definition for a callback will be invoked for setting the filter
     */
    public interface OnFilterChangeListener {
        /**
         * Receives the filterValues entry of the tapped item.
         */
        void setValue(String value);
    }
}
