/*
 * Shows each PicItem's URL in a SimpleDraweeView, using WallAdapter's default item_image layout
 * and its click handling.
 */
package com.mx.brirarix.adapter;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import bean.PicItem;

/**
 * A WallAdapter whose items are PicItems.
 */
public class PicAdapter extends WallAdapter {

    /**
     * Adds no methods; it is another name for OnItemClickListener.
     */
    public interface ItemClickListener extends OnItemClickListener {
    }

    public PicAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public void bind(View itemView, int position) {
        ((SimpleDraweeView) itemView).setImageURI(((PicItem) list.get(position)).getUrl());
    }
}
