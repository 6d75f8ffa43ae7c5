/*
 * Shows a list of bitmaps with one ImageView per item and reuses row views through a holder kept
 * in the view tag.
 */
package com.torbelio.voice.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torbelio.umic.R;

public class ThumbAdapter extends ArrayAdapter<Bitmap> {

    public ThumbAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout instead of a default
        // one.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbHolder holder;
        View view;

        view = convertView;
        if (convertView == null) {
            holder = new ThumbHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_thumb_itme_layout, null);
            holder.thumbView = view.findViewById(R.id.thumb);
            view.setTag(holder);
        } else {
            holder = (ThumbHolder) view.getTag();
        }
        // getItem returns the bitmap added at this position through the ArrayAdapter methods, and
        // every bind replaces the image in the reused view.
        holder.thumbView.setImageBitmap(getItem(position));
        return view;
    }

    private static class ThumbHolder {
        public ImageView thumbView;
    }
}
