/*
 * Backs a grid of picked image paths and adds a trailing add cell while fewer than nine images are
 * held. getCount decides how many cells exist and stores canAddMore, which getItemViewType reads
 * to tell the add cell from image cells. getView builds either the add cell or an image cell whose
 * delete button edits the list in place and redraws the grid.
 */
package com.torbelio.voice.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.base.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.nereo.selector.c_2;

public class ImageGridAdapter extends BaseListAdapter<String> {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    public ImageGridAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void setItems(List<String> items) {
        // Null becomes an empty list, so getCount yields 0 and the grid shows only the add cell.
        if (items == null) {
            items = new ArrayList<>();
        }
        super.setItems(items);
    }

    /**
     * Only getCount writes this. getItemViewType reads the value left by the latest getCount call
     * before it calls getCount itself.
     */
    boolean canAddMore = false;

    @Override
    public int getCount() {
        int count = items == null ? 0 : items.size();

        // with fewer than 9 images an extra "add" cell is shown at the end
        canAddMore = count < 9;
        // Example: 3 paths give 4 cells, the last being the add cell, while 9 paths give 9 cells
        // and no add cell.
        return canAddMore ? (count + 1) : count;
    }

    @Override
    public int getItemViewType(int position) {

        if (canAddMore && (position == getCount() - 1)) {
            return TYPE_ADD;
        }
        return TYPE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (TYPE_ADD == type) {
            // A fresh add cell is inflated on every call and convertView is not reused for it.
            convertView = ViewUtils.inflate(R.layout.item_gridview_add_view);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chain on c_2 receives the context, the same 9 as the cap in getCount,
                    // and the current items list. The cast succeeds only if that list is an
                    // ArrayList.
                    c_2.V(mContext)
                            .bb(false)
                            .cH(9)
                            .pH()
                            .d((ArrayList<String>) items)
                            .c(mContext, 10000);
                }
            });
        } else {
            ImageHolder holder;
            View createView = convertView;
            if (createView == null) {
                holder = new ImageHolder();
                createView = ViewUtils.inflate(R.layout.item_gridview_select_image);
                holder.imageView = createView.findViewById(R.id.iv_icon);
                holder.deleteView = createView.findViewById(R.id.iv_delete);
                createView.setTag(holder);
            } else {
                holder = (ImageHolder) createView.getTag();
            }
            final String path = items.get(position);
            holder.deleteView.setVisibility(View.VISIBLE);
            ViewUtils.loadImage(holder.imageView, path, 150, 150);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops only the first entry equal to path, so with duplicate
                    // paths one goes per tap. After a drop from 9 images to 8, the redraw brings
                    // the add cell back.
                    items.remove(path);
                    notifyDataSetChanged();
                }
            });
            return createView;
        }
        return convertView;
    }

    class ImageHolder {
        ImageView imageView;
        ImageView deleteView;
    }

}
