package com.mx.brirarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mx.brirarix.R;

import java.util.List;

/**
 * Grid of pictures given as URL strings, one SimpleDraweeView each. A tap hands the item's view
 * and position to the click listener. Other lists reuse it with their own layout and bind().
 */
public class WallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List list;
    public int layoutId = R.layout.item_image;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public WallAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows the item at position in the view made from layoutId.
     */
    public void bind(View itemView, int position) {
        ((SimpleDraweeView) itemView).setImageURI((String) list.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bind(holder.itemView, position);
        // The listener is read at tap time, so one set after binding still gets the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
