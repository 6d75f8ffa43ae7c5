/*
 * Fills a list with a header row followed by one row per scene, taking titles, details and icons
 * from the shared arrays in SceneSelectDialog. Row n (counting from 1) reads index n-1 of each
 * array, so detailIds and backgroundIds need at least as many entries as titleIds. A tap moves
 * selectedPosition, and a tap on the already selected row opens its detail layout and swaps the
 * two hint views. Each tap ends with notifyDataSetChanged, so every row is rebound from
 * selectedPosition and showingDetail.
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
import com.torbelio.voice.tv.util.ViewAnimations;

public class SceneAdapter extends BaseAdapter {

    private Context mContext;
    private int[] titleIds = SceneSelectDialog.genericTitles;
    private int[] detailIds = SceneSelectDialog.genericDetails;
    private int[] backgroundIds = SceneSelectDialog.genericIcons;
    /**
     * Starts at 1, the first scene row, because row 0 is the header and taps on it are ignored.
     */
    private int selectedPosition = 1;
    private TextView firstHint;
    private TextView secondHint;
    private View highlightView;
    /**
     * True only while the selected row shows its detail layout; it is reset whenever another row
     * is selected.
     */
    private boolean showingDetail = false;

    public SceneAdapter(Context context, TextView firstHint, TextView secondHint, View highlightView) {
        mContext = context;
        this.firstHint = firstHint;
        this.secondHint = secondHint;
        this.highlightView = highlightView;
    }

    @Override
    public int getCount() {
        // The header adds one row: with 5 titles there are 6 rows, at positions 0 to 5.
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
        SceneHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_fram_state, null);
            holder = new SceneHolder(convertView);
        } else {
            holder = (SceneHolder) convertView.getTag();
        }

        // Every visibility is reset before the row-specific changes, because a recycled view may
        // still carry the header or detail state of the row it showed before.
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
                if (position < 1) {
                    return;
                }
                if (selectedPosition == position) {
                    // Only a positive detail id opens the detail; otherwise the second tap leaves
                    // the state as it is but still redraws. Example: tap row 3 once to select it,
                    // then tap it again to open its detail.
                    if (detailIds[position - 1] > 0) {
                        firstHint.setVisibility(View.GONE);
                        secondHint.setVisibility(View.VISIBLE);
                        showingDetail = true;
                        ViewAnimations.playScaleAnimation(highlightView, 1.01f, 1.01f);
                    }
                } else {
                    // Selecting another row closes any open detail and brings the first hint back.
                    selectedPosition = position;
                    showingDetail = false;
                    firstHint.setVisibility(View.VISIBLE);
                    secondHint.setVisibility(View.GONE);
                }
                SceneAdapter.this.notifyDataSetChanged();
            }
        });
        // Row 1 plays the scale animation each time it is bound, whether or not it is selected.
        if (position == 1) {
            ViewAnimations.playScaleAnimation(holder.normalLayout, 1.01f, 1.01f);
        }
        return convertView;
    }

    private class SceneHolder {
        public View dividerView;
        public View normalLayout;
        public View detailLayout;
        public ImageView iconView;
        public ImageView circleBgView;
        public TextView infoText;
        public TextView infoDetailsText;
        public TextView detailsText;

        public SceneHolder(View view) {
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
