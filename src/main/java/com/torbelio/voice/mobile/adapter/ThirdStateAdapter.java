/*
 * Fills a list with a header row and one row per scene from the shared SceneSelectDialog arrays,
 * with row n reading index n-1. The selection is marked on the row's circle background, and the
 * selected row plays a scale animation each time it is bound. Taps are not handled here but passed
 * to the hosting ActHelpGuid, so the context given to the constructor must be that activity.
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
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.mobile.widget.dialog.SceneSelectDialog;
import com.torbelio.voice.tv.util.ViewAnimations;

public class ThirdStateAdapter extends BaseAdapter {

    private Context mContext;
    private int[] titleIds = SceneSelectDialog.genericTitles;
    private int[] detailIds = SceneSelectDialog.genericDetails;
    private int[] backgroundIds = SceneSelectDialog.genericIcons;
    /**
     * No shown code changes this field or showingDetail, so row 1 stays the marked row and the
     * detail layout stays hidden.
     */
    private int selectedPosition = 1;
    private boolean showingDetail = false;

    public ThirdStateAdapter(Context context, TextView tipView) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so positions run from 0 to titleIds.length.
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
        ThirdStateHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_fram_state_third, null);
            holder = new ThirdStateHolder(convertView);
        } else {
            holder = (ThirdStateHolder) convertView.getTag();
        }

        // Each bind resets visibility and selection, because a recycled row keeps the state of the
        // position it showed before.
        holder.dividerView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.circleBgView.setVisibility(View.VISIBLE);
        // The selected state is set on the circle background view only, not on the row view.
        holder.circleBgView.setSelected(position == selectedPosition);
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
                // Taps on the header are ignored. For scene rows the cast throws
                // ClassCastException unless the context is an ActHelpGuid, and the fixed value 3
                // is passed ahead of the row position.
                if (position > 0) {
                    ((ActHelpGuid) mContext).onSceneItemClick(3, position);
                }
            }
        });
        // This runs on every bind of the selected row, so scrolling that row back into view
        // replays the animation.
        if (position == selectedPosition) {
            ViewAnimations.playScaleAnimation(convertView, 1.01f, 1.01f);
        }
        return convertView;
    }

    private class ThirdStateHolder {
        public View dividerView;
        public View normalLayout;
        public View detailLayout;
        public ImageView iconView;
        public ImageView circleBgView;
        public TextView infoText;
        public TextView infoDetailsText;
        public TextView detailsText;

        public ThirdStateHolder(View view) {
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
