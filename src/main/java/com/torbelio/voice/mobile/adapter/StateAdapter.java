/*
 * Fills a list with a header row and one row per scene from the shared SceneSelectDialog arrays.
 * Row n reads index n-1, so detailIds and backgroundIds must be at least as long as titleIds. A
 * first tap on a scene row selects it, and a second tap on the same row opens its detail and
 * changes the tip text. Each tap redraws all rows from selectedPosition and showingDetail.
 */
package com.torbelio.voice.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.widget.dialog.SceneSelectDialog;

public class StateAdapter extends BaseAdapter {

    private Context mContext;
    private int[] titleIds = SceneSelectDialog.genericTitles;
    private int[] detailIds = SceneSelectDialog.genericDetails;
    private int[] backgroundIds = SceneSelectDialog.genericIcons;
    /**
     * Starts at 2, so the second scene row is selected before any tap; row 0 is the header.
     */
    private int selectedPosition = 2;
    private TextView tipText;
    private boolean showingDetail = false;

    public StateAdapter(Context context, TextView firstHint) {
        mContext = context;
        this.tipText = firstHint;
    }

    @Override
    public int getCount() {
        // The header adds one row: 5 titles give positions 0 to 5.
        return titleIds.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StateHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_fram_state, null);
            holder = new StateHolder(convertView);
        } else {
            holder = (StateHolder) convertView.getTag();
        }

        // All visibility and selection state is set on each bind, because a recycled row may still
        // show the header or the detail layout of its earlier position.
        holder.dividerView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.circleBgView.setVisibility(View.VISIBLE);
        convertView.setSelected(position == selectedPosition);
        holder.detailLayout.setVisibility(View.GONE);
        holder.normalLayout.setVisibility(View.VISIBLE);
        if (position == selectedPosition && showingDetail) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        }
        if (position == 0) {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            holder.circleBgView.setVisibility(View.GONE);
            ViewUtils.setTextRes(holder.infoText, R.string.str_record_sence);
        } else {
            ViewUtils.setTextRes(holder.infoText, titleIds[position - 1]);
            ViewUtils.setTextRes(holder.infoDetailsText, titleIds[position - 1]);
            ViewUtils.setTextRes(holder.detailsText, detailIds[position - 1]);
            holder.iconView.setBackgroundResource(backgroundIds[position - 1]);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header row ignores taps.
                if (position < 1) {
                    return;
                }
                if (selectedPosition == position) {
                    if (detailIds[position - 1] > 0) {
                        // Only a positive detail id opens the detail. The tip text changes here
                        // and is not put back when another row is selected later.
                        tipText.setText(R.string.str_double_click_show_details);
                        showingDetail = true;
                    }
                } else {
                    // Choosing another row closes any open detail. For example, with row 2 open,
                    // tapping row 4 selects row 4 and shows its normal layout.
                    selectedPosition = position;
                    showingDetail = false;
                }
                StateAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class StateHolder {
        public View dividerView;
        public View normalLayout;
        public View detailLayout;
        public ImageView iconView;
        public ImageView circleBgView;
        public TextView infoText;
        public TextView infoDetailsText;
        public TextView detailsText;

        public StateHolder(View view) {
            normalLayout = view.findViewById(R.id.pll_normal);
            detailLayout = view.findViewById(R.id.pll_detail);
            iconView = view.findViewById(R.id.iv_icon);
            circleBgView = view.findViewById(R.id.iv_circle_bg);
            infoText = view.findViewById(R.id.tv_info);
            detailsText = view.findViewById(R.id.tv_details);
            infoDetailsText = view.findViewById(R.id.tv_info_details);
            dividerView = view.findViewById(R.id.view_divider);
            view.setTag(this);
        }
    }
}
