/*
 * Reuses WallAdapter's list and click handling for categories, swapping in the item_class layout
 * and a bind that fills its image and text from each ClassItem.
 */
package com.mx.brirarix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.brirarix.R;

import java.util.List;

import bean.ClassItem;

/**
 * Category grid: each ClassItem's image and name.
 */
public class ClassAdapter extends WallAdapter {

    public ClassAdapter(Context context, List list) {
        super(context, list);
        // Set before any holder exists, so onCreateViewHolder inflates this layout instead of
        // item_image.
        layoutId = R.layout.item_class;
    }

    @Override
    public void bind(View itemView, int position) {
        ClassItem item = (ClassItem) list.get(position);
        ((ImageView) itemView.findViewById(R.id.iv_class)).setImageResource(item.imageRes);
        ((TextView) itemView.findViewById(R.id.tv_class)).setText(item.getName());
    }
}
