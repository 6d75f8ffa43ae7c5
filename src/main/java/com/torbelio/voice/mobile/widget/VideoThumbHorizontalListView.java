/*
 * Adds one child per adapter item to a horizontal LinearLayout, rebuilding all of them when the
 * adapter, its data or the item width changes. Each child gets the width from getItemWidth and the
 * full height. Touch events set a touching flag, which onScrollChanged reads to label each
 * horizontal scroll step as touch scroll or fling, with its pixel delta. The end of a touch is
 * reported as idle.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip of the adapter's views (video thumbnails) that reports its scrolling.
 */
public class VideoThumbHorizontalListView extends HorizontalScrollView {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState newState, int scrollDelta);
    }

    private final LinearLayout container;
    private ListAdapter adapter;
    private OnScrollStateChangedListener scrollListener;
    /**
     * True only while the latest touch event was DOWN or MOVE.
     */
    private boolean touching;
    private int itemWidth;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public VideoThumbHorizontalListView(Context context) {
        this(context, null);
    }

    public VideoThumbHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollListener = listener;
    }

    /**
     * Width of one item in px; 0 (the default) makes each item as wide as the strip is high.
     */
    public void setItemWidth(int width) {
        itemWidth = width;
        fillItems();
    }

    public int getItemWidth() {
        // Before layout getHeight returns 0, so default-width items are built 0 px wide until
        // onSizeChanged rebuilds them.
        return itemWidth > 0 ? itemWidth : getHeight();
    }

    public int getCurrentX() {
        return getScrollX();
    }

    private void fillItems() {
        // Nothing is reused: every rebuild asks the adapter for new views with a null convertView.
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container),
                    new LinearLayout.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only default-width items depend on the height, so only they are rebuilt on a height
        // change. The rebuild is posted to run later on the UI thread, not inside the size change.
        if (itemWidth == 0 && h != oldh) {
            post(new Runnable() {
                @Override
                public void run() {
                    fillItems();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Set before the event is handled by the superclass, so scroll changes caused by this
        // event already see the new state.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        boolean handled = super.onTouchEvent(ev);
        // Any event other than DOWN or MOVE reports IDLE with delta 0; scrolling that continues
        // after the finger lifts then arrives as FLING steps.
        if (!touching && scrollListener != null) {
            scrollListener.onScrollStateChanged(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE, 0);
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only horizontal changes are reported; the delta is positive when scrollX grows.
        if (scrollListener != null && l != oldl) {
            scrollListener.onScrollStateChanged(touching
                    ? OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL
                    : OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING, l - oldl);
        }
    }
}
