/*
 * Lists membership benefits using WallAdapter's click and count logic, inflating item_benefit and
 * filling its icon and name from each BenefitItem.
 */
package com.mx.brirarix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.brirarix.R;

import java.util.List;

import model.BenefitItem;

/**
 * Horizontal row of membership benefits: each one's icon and name.
 */
public class VipHorAdapter extends WallAdapter {

    public VipHorAdapter(Context context, List<BenefitItem> list) {
        super(context, list);
        // Set in the constructor so that it is in place before onCreateViewHolder first reads it.
        layoutId = R.layout.item_benefit;
    }

    @Override
    public void bind(View itemView, int position) {
        BenefitItem item = (BenefitItem) list.get(position);
        ((ImageView) itemView.findViewById(R.id.iv_benefit)).setImageResource(item.iconRes);
        ((TextView) itemView.findViewById(R.id.tv_benefit)).setText(item.name);
    }
}
