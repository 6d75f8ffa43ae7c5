/*
 * Lays out each adapter item in one horizontal LinearLayout inside a scroll view. The only reuse
 * is the child already at the same index. setAdapter moves the observer to the new adapter and
 * clears the row. Both observer callbacks and setAdapter then go through bindItems, which brings
 * the children in line with the adapter's count.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of an adapter's views, bound again on every data change.
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout itemLayout;
    private ListAdapter adapter;

    /**
     * Registered only on the current adapter; setAdapter unregisters it from the previous one, so
     * a replaced adapter no longer rebinds this row.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindItems();
        }

        @Override
        public void onInvalidated() {
            // Clearing first means bindItems offers no old views, so the adapter builds every item
            // fresh.
            itemLayout.removeAllViews();
            bindItems();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        itemLayout.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            bindItems();
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Runs only with a non-null adapter. Surplus children are trimmed from the end, then each
     * remaining child is offered as the convertView for its index. For example, 5 children and a
     * count of 3 removes indexes 4 and 3 and offers children 0 to 2 for reuse.
     */
    private void bindItems() {
        int count = adapter.getCount();
        while (itemLayout.getChildCount() > count) {
            itemLayout.removeViewAt(itemLayout.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View old = i < itemLayout.getChildCount() ? itemLayout.getChildAt(i) : null;
            View view = adapter.getView(i, old, itemLayout);
            // A returned view that differs from the one offered replaces it at the same index;
            // past the old child count it is simply inserted at i.
            if (view != old) {
                if (old != null) {
                    itemLayout.removeViewAt(i);
                }
                itemLayout.addView(view, i);
            }
        }
    }
}
